/*
 * Holds one list with a name, two long date values, a memo text and two counts. These seven fields
 * pass through a Parcel in a fixed order. Instances are created from an id and then filled by
 * setters; id has no setter.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MylistCollection implements Parcelable {
    private int id;
    private String name;
    private long create_date;
    private long updated_date;
    private String memo;
    private int mountainCount;

    private int reachSummitCount;

    /**
     * name and memo stay null, and the dates and counts stay 0, until their setters are called.
     */
    public MylistCollection(int id) {
        this.id = id;
    }

    /**
     * create_date and updated_date are both longs read back to back. Swapping these two reads
     * would not fail at runtime; the two dates would silently trade places.
     */
    protected MylistCollection(Parcel in) {
        id = in.readInt();
        name = in.readString();
        create_date = in.readLong();
        updated_date = in.readLong();
        memo = in.readString();
        mountainCount = in.readInt();
        reachSummitCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; a new field must be placed at the
     * same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(create_date);
        dest.writeLong(updated_date);
        dest.writeString(memo);
        dest.writeInt(mountainCount);
        dest.writeInt(reachSummitCount);
    }

    public static final Creator<MylistCollection> CREATOR = new Creator<MylistCollection>() {
        @Override
        public MylistCollection createFromParcel(Parcel in) {
            return new MylistCollection(in);
        }

        @Override
        public MylistCollection[] newArray(int size) {
            return new MylistCollection[size];
        }
    };

    public int getId() {  return  id;  }
    public String getName() {  return  name;  }
    /**
     * The getter is spelled Create_Date while the setter is spelled Create_date; both use the
     * create_date field.
     */
    public long getCreate_Date(){ return create_date; }
    public long getUpdated_date(){ return updated_date; }
    public String getMemo(){ return  memo; }
    public int    getMountainCount(){ return mountainCount; }
    public int    getReachSummitCount(){ return reachSummitCount; }

    public void setName(String name) { this.name = name; }
    public void setCreate_date(long date){ this.create_date = date; }
    public void setUpdated_date(long date){ this.updated_date = date; }
    public void setMemo(String memo){ this.memo = memo; }
    public void setMountainCount(int mountainCount){ this.mountainCount = mountainCount; }
    public void setReachSummitCount(int reachSummitCount){ this.reachSummitCount = reachSummitCount; }
}
