/*
 * Attaches a memo text to a log through logId, together with a gpx name. The four fields pass
 * through a Parcel in one fixed order.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Memo implements Parcelable {
    private int id;
    private int logId;
    private String gpxName;
    private String memo;

    /**
     * Leaves id and logId at 0 and both Strings null.
     */
    public Memo() { }

    public Memo(int id) {
        this.id = id;
    }

    /**
     * Reads id, logId, gpxName and memo in the order writeToParcel writes them; a String written
     * as null is read back as null.
     */
    protected Memo(Parcel in) {
        id = in.readInt();
        logId = in.readInt();
        gpxName = in.readString();
        memo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(logId);
        dest.writeString(gpxName);
        dest.writeString(memo);
    }

    public static final Creator<Memo> CREATOR = new Creator<Memo>() {
        @Override
        public Memo createFromParcel(Parcel in) {
            return new Memo(in);
        }

        @Override
        public Memo[] newArray(int size) {
            return new Memo[size];
        }
    };

    public int getId(){ return id; }
    public int getLogId(){ return  logId; }
    public String getGpxName() { return gpxName; }
    public String getMemo(){ return  memo; }

    public void setLogId(int logId){ this.logId = logId; }
    /**
     * Named setGpx but stores gpxName, which getGpxName returns.
     */
    public void setGpx(String gpxName) { this.gpxName = gpxName; }
    public void setMemo(String memo){ this.memo = memo; }
}
