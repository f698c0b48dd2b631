/*
 * Describes one climb log for a mountain: a position, a source type, start time, duration,
 * distance, an elevation range, a gpx name and copies of the mountain's names. All fourteen fields
 * travel through a Parcel in one fixed order, shared by the Parcel constructor and writeToParcel.
 * Fields are filled through setters after construction. Only a constructor sets id.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Log implements Parcelable {
    private int id;
    private int mountainId;
    private long dateTime;
    private double latitude;
    private double longitude;
    private int type;    // 0: gpx 1:gps 2:manual 3:file

    /**
     * startTime, time and dateTime are set by separate setters, and no method here keeps them
     * consistent with one another.
     */
    private long startTime;
    private int time;
    private int distance;
    private int highestElevation;
    private int lowestElevation;
    private String gpxName;
    private String mountainName;
    private String mountainEnglish;

    /**
     * The constants are declared in the same order as the numbering on the type field, so each
     * ordinal matches that number; for example, manual.ordinal() is 2. Reordering the constants
     * would break that match.
     */
    public enum Type {gpx, gps, manual, file}

    /**
     * Leaves id and every number at 0 and every String null.
     */
    public Log() { }

    public Log(int id) {
        this.id = id;
    }

    /**
     * Reads the fourteen fields in writeToParcel order. The reads mix int, long and double widths,
     * so one misplaced read throws off every field after it, including the three Strings at the
     * end.
     */
    protected Log(Parcel in) {
        id = in.readInt();
        mountainId = in.readInt();
        dateTime = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        type = in.readInt();
        startTime = in.readLong();
        time = in.readInt();
        distance = in.readInt();
        highestElevation = in.readInt();
        lowestElevation = in.readInt();
        gpxName = in.readString();
        mountainName = in.readString();
        mountainEnglish = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mountainId);
        dest.writeLong(dateTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(type);
        dest.writeLong(startTime);
        dest.writeInt(time);
        dest.writeInt(distance);
        dest.writeInt(highestElevation);
        dest.writeInt(lowestElevation);
        dest.writeString(gpxName);
        dest.writeString(mountainName);
        dest.writeString(mountainEnglish);
    }

    /**
     * Android calls createFromParcel to rebuild a Log through the protected constructor, and
     * newArray to allocate arrays of the given size.
     */
    public static final Creator<Log> CREATOR = new Creator<Log>() {
        @Override
        public Log createFromParcel(Parcel in) {
            return new Log(in);
        }

        @Override
        public Log[] newArray(int size) {
            return new Log[size];
        }
    };

    public int getId(){ return id; }
    public int getMountainId(){ return  mountainId; }
    public long getDateTime(){ return  dateTime; }
    public double getLatitude(){ return  latitude; }
    public double getLongitude(){ return  longitude; }
    public int getType(){ return type; }

    public long getStartTime() { return startTime; }
    public int getTime() { return time; }
    public int getDistance() { return distance; }
    public int getHighestElevation() { return highestElevation; }
    public int getLowestElevation() { return lowestElevation; }
    public String getGpxName() { return gpxName; }
    public String getMountainName() { return mountainName; }
    public String getMountainEnglish() { return mountainEnglish; }

    public void setMountainId(int mountainId){ this.mountainId = mountainId; }
    public void setDateTime(long dateTime){ this.dateTime = dateTime; }
    public void setLatitude(double latitude){ this.latitude = latitude; }
    public void setLongitude(double longitude){ this.longitude = longitude; }
    public void setType(int type){ this.type = type; }

    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setTime(int time) { this.time = time; }
    public void setDistance(int distance) { this.distance = distance; }
    public void setHighestElevation(int highestElevation) { this.highestElevation = highestElevation; }
    public void setLowestElevation(int lowestElevation) { this.lowestElevation = lowestElevation; }
    /**
     * The setter is named setGpx but stores gpxName, the value that getGpxName returns.
     */
    public void setGpx(String gpxName) { this.gpxName = gpxName; }

    public void setMountainName(String mountainName) { this.mountainName = mountainName; }
    public void setMountainEnglish(String mountainEnglish) { this.mountainEnglish = mountainEnglish; }
}
