/*
 * Holds one trailhead record: id, name1, ruby1, name2, ruby2, an English name, latitude and
 * longitude, altitude, address, yamakei, five int values from registration to busstop, bus names,
 * remarks and mountainname. It travels between Android components as a Parcelable, so the
 * protected Parcel constructor and writeToParcel must list all twenty fields in the same order.
 * Every field, id included, has a plain setter that does no checking.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Trailhead implements Parcelable {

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

    private String yamakei;

    private int registration;

    private int parking;

    private int restroom;

    private int water;

    private int busstop;

    private String busstop_name;

    private String bus_name;

    private String remarks;

    private String mountainname;

    /**
     * Until the setters run, the other fields keep Java defaults: null strings, 0.0 coordinates
     * and 0 ints.
     */
    public Trailhead(int id) {
        this.id = id;
    }

    /**
     * Mirrors writeToParcel exactly: int id, five strings, two doubles, int altitude, two strings,
     * five ints, then four strings. Reading a double where an int was written, or the reverse,
     * misaligns every later field.
     */
    protected Trailhead(Parcel in) {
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
        yamakei = in.readString();
        registration = in.readInt();
        parking = in.readInt();
        restroom = in.readInt();
        water = in.readInt();
        busstop = in.readInt();
        busstop_name = in.readString();
        bus_name = in.readString();
        remarks = in.readString();
        mountainname = in.readString();
    }

    /**
     * The framework uses this to rebuild Trailhead objects from a Parcel; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<Trailhead> CREATOR = new Creator<Trailhead>() {
        @Override
        public Trailhead createFromParcel(Parcel in) {
            return new Trailhead(in);
        }

        @Override
        public Trailhead[] newArray(int size) {
            return new Trailhead[size];
        }
    };

    /**
     * flags is ignored. Null strings are written as null and come back as null. mountainname is
     * written last, so it must also be the last value the Parcel constructor reads.
     */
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
        dest.writeString(yamakei);
        dest.writeInt(registration);
        dest.writeInt(parking);
        dest.writeInt(restroom);
        dest.writeInt(water);
        dest.writeInt(busstop);
        dest.writeString(busstop_name);
        dest.writeString(bus_name);
        dest.writeString(remarks);
        dest.writeString(mountainname);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName1() {
        return name1;
    }

    public String getRuby1() {
        return ruby1;
    }

    public String getName2() {
        return name2;
    }

    public String getRuby2() {
        return ruby2;
    }

    public String getEnglish() {
        return english;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public String getAddress() {
        return address;
    }

    public String getYamakei() {
        return yamakei;
    }

    /**
     * registration, parking, restroom, water and busstop are plain ints, and these getters return
     * them as stored, with no conversion.
     */
    public int getRegistration() {
        return registration;
    }

    public int getParking() {
        return parking;
    }

    public int getRestroom() {
        return restroom;
    }

    public int getWater() {
        return water;
    }

    public int getBusstop() {
        return busstop;
    }

    public String getBusstop_name() {
        return busstop_name;
    }

    public String getBus_name() {
        return bus_name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getMountainname() {
        return mountainname;
    }

    /**
     * id can be replaced after construction, so the value passed to the constructor is not fixed.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public void setRuby1(String ruby1) {
        this.ruby1 = ruby1;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setRuby2(String ruby2) {
        this.ruby2 = ruby2;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    /**
     * Takes any double; nothing checks that latitude or longitude lie within a range.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * altitude is an int, so callers must round or truncate fractional values themselves.
     */
    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setYamakei(String yamakei) {
        this.yamakei = yamakei;
    }

    public void setRegistration(int registration) {
        this.registration = registration;
    }

    public void setParking(int parking) {
        this.parking = parking;
    }

    public void setRestroom(int restroom) {
        this.restroom = restroom;
    }

    public void setWater(int water) {
        this.water = water;
    }

    public void setBusstop(int busstop) {
        this.busstop = busstop;
    }

    public void setBusstop_name(String busstop_name) {
        this.busstop_name = busstop_name;
    }

    public void setBus_name(String bus_name) {
        this.bus_name = bus_name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * mountainname is the last field in the Parcel layout, so a new field added after it needs
     * matching lines at the end of both writeToParcel and the Parcel constructor.
     */
    public void setMountainname(String mountainname) {
        this.mountainname = mountainname;
    }
}
