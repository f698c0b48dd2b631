package com.zenvazo.mountain_collector.model;

/**
 * One trkpt of a GPX track. time is in milliseconds, 0 when the point has none.
 */
public class TrackPoint {
    private double latitude;
    private double longitude;
    private double elevation;
    private long time;

    public double getLatitude(){ return latitude; }
    public double getLongitude(){ return longitude; }
    public double getElevation(){ return elevation; }
    public long getTime(){ return time; }

    public void setLatitude(double latitude){ this.latitude = latitude; }
    public void setLongitude(double longitude){ this.longitude = longitude; }
    public void setElevation(double elevation){ this.elevation = elevation; }
    public void setTime(long time){ this.time = time; }
}
