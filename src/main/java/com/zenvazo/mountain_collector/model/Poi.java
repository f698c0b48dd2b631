/*
 * Describes one point of interest: names, coordinates, altitude, type and state, a set of int
 * facility fields, several text and link fields, and an area. It moves between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel handle all twenty-five fields in their
 * declaration order. Unlike the other model classes in this package, it has a setter for id, so
 * the id can change after construction.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Poi implements Parcelable {
    private int id;
    private String name;
    private String ruby;
    private String english;
    private double latitude;
    private double longitude;
    private int altitude;
    private int type;
    private int state;
    private int capacity;
    private int tent;
    /**
     * tent through private_room are plain ints, and this class enforces no range on them.
     */
    private int water;
    private int spa;
    private int restroom;
    private int food;
    private int reserved;
    private int private_room;
    private String picture;
    private String url;
    private String yamagoya_info;
    private String yamagoya_web;
    /**
     * area_id is an int between String fields, so in both Parcel methods it must stay exactly
     * between yamagoya_web and area_name.
     */
    private int area_id;
    private String area_name;
    private String location_name;
    private String remark;

    /**
     * All other fields keep their defaults until set: Strings null, ints 0, and latitude and
     * longitude 0.0.
     */
    public Poi(int id) {
        this.id = id;
    }

    /**
     * Reads follow writeToParcel exactly. The middle block, from altitude to private_room, is all
     * ints, so a read moved within it raises no error; it just hands values to the wrong fields,
     * such as water's value landing in tent. A read moved across a String or double boundary
     * misaligns everything after it.
     */
    protected Poi(Parcel in) {
        id = in.readInt();
        name = in.readString();
        ruby = in.readString();
        english = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readInt();
        type = in.readInt();
        state = in.readInt();
        capacity = in.readInt();
        tent = in.readInt();
        water = in.readInt();
        spa = in.readInt();
        restroom = in.readInt();
        food = in.readInt();
        reserved = in.readInt();
        private_room = in.readInt();
        picture = in.readString();
        url = in.readString();
        yamagoya_info = in.readString();
        yamagoya_web = in.readString();
        area_id = in.readInt();
        area_name = in.readString();
        location_name = in.readString();
        remark = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in declaration order; a new field must go at the same position here and in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(ruby);
        dest.writeString(english);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(altitude);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(capacity);
        dest.writeInt(tent);
        dest.writeInt(water);
        dest.writeInt(spa);
        dest.writeInt(restroom);
        dest.writeInt(food);
        dest.writeInt(reserved);
        dest.writeInt(private_room);
        dest.writeString(picture);
        dest.writeString(url);
        dest.writeString(yamagoya_info);
        dest.writeString(yamagoya_web);
        dest.writeInt(area_id);
        dest.writeString(area_name);
        dest.writeString(location_name);
        dest.writeString(remark);
    }

    /**
     * Android calls createFromParcel to rebuild a Poi and newArray to allocate arrays of the given
     * size.
     */
    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            return new Poi(in);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    public int getId(){ return id; }
    public String getName(){ return  name; }
    public String getRuby(){ return  ruby; }
    public String getEnglish(){ return  english; }
    public double getLatitude(){ return  latitude; }
    public double getLongitude(){ return  longitude; }
    public int getAltitude(){ return  altitude; }
    public int getType(){ return type; }
    public int getState(){ return state; }
    public int getCapacity(){ return capacity; }
    public int getTent(){ return tent; }
    /**
     * The getters list restroom before water, but the Parcel order follows the field declarations,
     * where water and spa come before restroom.
     */
    public int getRestroom(){ return  restroom; }
    public int getWater() {  return  water; }
    public int getSpa() {  return  spa; }
    public int getFood(){ return  food; }
    public int getReserved(){ return reserved; }
    public int getPrivate_room(){ return  private_room; }
    public String getPicture() {  return  picture; }
    public String getUrl(){ return url; }
    public String getYamagoya_info() {  return  yamagoya_info; }
    public String getYamagoya_web(){ return yamagoya_web; }
    public int getArea_id() {  return area_id; }
    public String getArea_name(){ return area_name; }
    public String getLocation_name() {  return location_name; }
    public String getRemark(){ return remark; }

    /**
     * Replaces the id passed to the constructor; a Parcel written afterwards carries the new
     * value.
     */
    public void setId(int id) { this.id = id; }
    public void setName(String name){ this.name = name; }
    public void setRuby(String ruby){ this.ruby = ruby; }
    public void setEnglish(String english){ this.english = english; }
    public void setLatitude(double latitude){ this.latitude = latitude; }
    public void setLongitude(double longitude){ this.longitude = longitude; }
    public void setAltitude(int altitude){ this.altitude = altitude; }
    public void setType(int type){ this.type = type; }
    public void setState(int state){ this.state = state; }
    public void setCapacity(int capacity) {  this.capacity = capacity; }
    public void setTent(int tent){ this.tent = tent; }
    public void setWater(int water) {  this.water = water; }
    public void setSpa(int spa) {  this.spa = spa; }
    public void setRestroom(int restroom){ this.restroom = restroom; }
    public void setFood(int food){ this.food = food;}
    public void setReserved(int reserved){ this.reserved = reserved;}
    public void setPrivate_room(int private_room){ this.private_room = private_room; }
    public void setPicture(String picture){ this.picture = picture; }
    public void setUrl(String url){ this.url = url; }
    public void setYamagoya_info(String yamagoya_info){ this.yamagoya_info = yamagoya_info; }
    public void setYamagoya_web(String yamagoya_web){ this.yamagoya_web = yamagoya_web; }
    public void setArea_id(int area_id){ this.area_id = area_id; }
    public void setArea_name(String area_name){ this.area_name = area_name; }
    public void setLocation_name(String location_name){ this.location_name = location_name; }
    public void setRemark(String remark){ this.remark = remark; }
}
