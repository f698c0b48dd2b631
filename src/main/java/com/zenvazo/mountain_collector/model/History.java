/*
 * Records one event tied to a mountain through mountainId, with a long dateTime and an int type.
 * The four fields are packed into a Parcel so the event can move between Android components. The
 * read order and the write order must stay matched.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class History implements Parcelable {
    private int id;
    private int mountainId;
    private long dateTime;
    private int type;

    /**
     * Leaves id at 0; only the id constructor or the Parcel constructor sets another id, since
     * there is no setter for it.
     */
    public History() { }

    public History(int id) {
        this.id = id;
    }

    /**
     * dateTime is read with readLong between int reads, as writeToParcel wrote it; reading it as
     * an int would misalign type.
     */
    protected History(Parcel in) {
        id = in.readInt();
        mountainId = in.readInt();
        dateTime = in.readLong();
        type = in.readInt();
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
        dest.writeInt(type);
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    public int getId() {  return  id;  }
    public int getMountainId(){ return  mountainId; }
    public long getDateTime(){ return  dateTime; }
    public int getType(){ return type; }

    public void setMountainId(int mountainId){ this.mountainId = mountainId; }
    public void setDateTime(long dateTime){ this.dateTime = dateTime; }
    public void setType(int type){ this.type = type; }
}
