/*
 * Holds one collection record: a name, two type values, several text and link fields, and two
 * counts. Android can pass it between components because it is Parcelable. The Parcel constructor
 * and writeToParcel move the twelve fields in one fixed order, so the two methods must always be
 * changed together. An instance starts from the id constructor and is filled through the setters.
 * Because id has no setter, it stays fixed once the object is built.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Collection implements Parcelable {
    private int id;
    private String name;
    /**
     * type1 is an int and type2 a String; each is stored and parcelled on its own, and nothing
     * here links their values.
     */
    private int type1;
    private String type2;
    private String publisher;
    private String author;
    private String english;
    private String wikipedia;
    private String official;
    private String amazon;
    private int mountainCount;

    private int reachSummitCount;

    /**
     * Only id is set here; every String field stays null and both counts stay 0 until the matching
     * setter is called.
     */
    public Collection(int id) {
        this.id = id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so one moved read shifts every later value; for example, if the type1 read moved
     * below type2, name would receive the wrong bytes and every later field would be misaligned.
     */
    protected Collection(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type1 = in.readInt();
        type2 = in.readString();
        publisher = in.readString();
        author = in.readString();
        english = in.readString();
        wikipedia = in.readString();
        official = in.readString();
        amazon = in.readString();
        mountainCount = in.readInt();
        reachSummitCount = in.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field has to be written here at the same position where the Parcel constructor reads
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type1);
        dest.writeString(type2);
        dest.writeString(publisher);
        dest.writeString(author);
        dest.writeString(english);
        dest.writeString(wikipedia);
        dest.writeString(official);
        dest.writeString(amazon);
        dest.writeInt(mountainCount);
        dest.writeInt(reachSummitCount);
    }

    /**
     * Android uses this object to rebuild a Collection from a Parcel and to allocate arrays of the
     * requested size.
     */
    public static final Creator<Collection> CREATOR = new Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel in) {
            return new Collection(in);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };

    public int getId() {  return  id;  }
    public String getName() {  return  name;  }
    public int getType1(){ return type1; }
    public String getType2(){ return type2; }
    public String getPublisher(){ return  publisher; }
    public String getAuthor(){ return  author; }
    public String getEnglish(){ return  english; }
    public String getWikipedia(){ return  wikipedia; }
    public String getOfficial(){ return  official; }
    public String getAmazon(){ return  amazon; }
    public int    getMountainCount(){ return mountainCount; }
    public int    getReachSummitCount(){ return reachSummitCount; }

    public void setName(String name) { this.name = name; }
    public void setType1(int type){ this.type1 = type; }
    public void setType2(String type){ this.type2 = type; }
    public void setPublisher(String publisher){ this.publisher = publisher; }
    public void setAuthor(String author){ this.author = author; }
    public void setEnglish(String english){ this.english = english; }
    public void setWikipedia(String wikipedia){ this.wikipedia = wikipedia; }
    public void setOfficial(String official){ this.official = official; }
    public void setAmazon(String amazon){ this.amazon = amazon; }
    public void setMountainCount(int mountainCount){ this.mountainCount = mountainCount; }
    public void setReachSummitCount(int reachSummitCount){ this.reachSummitCount = reachSummitCount; }
}
