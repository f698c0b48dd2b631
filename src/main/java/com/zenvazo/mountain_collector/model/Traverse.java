/*
 * Holds one traverse record: an id, a mesh id, code and name, and a long dateTime value. It
 * travels between Android components as a Parcelable.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Traverse implements Parcelable {

    /**
     * All three ints default to 0. id has no setter, so its value comes only from a constructor or
     * a Parcel.
     */
    private int id, meshId, meshCode;

    private String meshName;

    private long dateTime;

    // Read order must match the order used in writeToParcel
    protected Traverse(Parcel in) {
        // The written order puts dateTime, a long, between meshId and meshCode, unlike the field
        // declarations, so readLong must stay third.
        id = in.readInt();
        meshId = in.readInt();
        dateTime = in.readLong();
        meshCode = in.readInt();
        meshName = in.readString();
    }

    public static final Creator<Traverse> CREATOR = new Creator<Traverse>() {
        @Override
        public Traverse createFromParcel(Parcel in) {
            return new Traverse(in);
        }

        @Override
        public Traverse[] newArray(int size) {
            return new Traverse[size];
        }
    };

    /**
     * Leaves every field at its default: id, meshId, meshCode and dateTime are 0, and meshName is
     * null.
     */
    public Traverse() {
    }

    public Traverse(int id) {
        this.id = id;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(meshId);
        dest.writeLong(dateTime);
        dest.writeInt(meshCode);
        dest.writeString(meshName);
    }

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getMeshId() {
        return meshId;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getMeshCode() {
        return meshCode;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setMeshCode(int meshCode) {
        this.meshCode = meshCode;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }
}
