/*
 * Carries one mountain's data: two name and ruby pairs, an English name, coordinates, altitude, an
 * address and several text fields, plus reachSummitCount and info. Android passes it between
 * components as a Parcelable. The Parcel constructor and writeToParcel share one field order. The
 * object is created with only an id and filled through setters, and its id cannot change
 * afterwards.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Mountain implements Parcelable {
    private int id;
    private String name1;
    private String ruby1;
    private String name2;
    private String ruby2;
    private String english;
    private double latitude;
    private double longitude;
    private int altitude;
    private String address;
    private String yamareco;
    private String weather;
    private String volcano;
    private String official;

    /**
     * reachSummitCount and info are parcelled after all other fields, so they must remain the last
     * two reads and the last two writes.
     */
    private int reachSummitCount;
    private String info;

    /**
     * Every other field starts at its default: Strings null, latitude and longitude 0.0, altitude
     * and reachSummitCount 0.
     */
    public Mountain(int id) {
        this.id = id;
    }

    /**
     * Reads the sixteen fields in writeToParcel order. latitude and longitude are doubles between
     * String and int reads, so dropping or moving one read here would also misplace every String
     * after it.
     */
    protected Mountain(Parcel in) {
        id = in.readInt();
        name1 = in.readString();
        ruby1 = in.readString();
        name2 = in.readString();
        ruby2 = in.readString();
        english = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readInt();
        address = in.readString();
        yamareco = in.readString();
        weather = in.readString();
        volcano = in.readString();
        official  = in.readString();
        reachSummitCount = in.readInt();
        info = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name1);
        dest.writeString(ruby1);
        dest.writeString(name2);
        dest.writeString(ruby2);
        dest.writeString(english);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(altitude);
        dest.writeString(address);
        dest.writeString(yamareco);
        dest.writeString(weather);
        dest.writeString(volcano);
        dest.writeString(official);
        dest.writeInt(reachSummitCount);
        dest.writeString(info);
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates an array of the given size, filled with nulls.
     */
    public static final Creator<Mountain> CREATOR = new Creator<Mountain>() {
        @Override
        public Mountain createFromParcel(Parcel in) {
            return new Mountain(in);
        }

        @Override
        public Mountain[] newArray(int size) {
            return new Mountain[size];
        }
    };

    public int getId() {  return  id;  }
    public String getName1() {  return  name1;  }
    public String getRuby1() {  return  ruby1;  }
    public String getName2() {  return  name2;  }
    public String getRuby2() {  return  ruby2;  }
    public String getEnglish() {  return  english; }
    public double getLatitude(){ return  latitude; }
    public double getLongitude(){ return  longitude; }
    public int getAltitude(){ return  altitude; }
    public String getAddress(){ return  address; }
    public String getYamareco(){ return  yamareco; }
    public String getWeather(){ return weather; }
    public String getVolcano(){ return volcano; }
    public String getOfficial(){ return official; }

    public int getReachSummitCount(){ return reachSummitCount; }
    public String getInfo(){ return info; }

    public void setName1(String name1) { this.name1 = name1; }
    public void setRuby1(String ruby1) { this.ruby1 = ruby1; }
    public void setName2(String name2) { this.name2 = name2; }
    public void setRuby2(String ruby2) { this.ruby2 = ruby2; }
    public void setEnglish(String english) { this.english = english; }
    public void setLatitude(double latitude){ this.latitude = latitude; }
    public void setLongitude(double longitude){ this.longitude = longitude; }
    public void setAltitude(int altitude){ this.altitude = altitude; }
    public void setAddress(String address){ this.address = address; }
    public void setYamareco(String yamareco){ this.yamareco = yamareco; }
    public void setWeather(String weather){ this.weather = weather; }
    public void setVolcano(String volcano){this.volcano = volcano;}
    public void setOfficial(String official){ this.official = official; }

    public void setReachSummitCount(int reachSummitCount){ this.reachSummitCount = reachSummitCount; }
    public void setInfo(String info){ this.info = info; }
}
