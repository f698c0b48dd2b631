/*
 * Holds one row that links a mountain_id to a trailhead_id with a mountain_group value. It travels
 * between Android components as a Parcelable of four ints, written and read in the same order.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrailheadLink implements Parcelable {

    private int id;

    private int mountain_id;

    private int trailhead_id;

    private int mountain_group;

    /**
     * Only id is set; mountain_id, trailhead_id and mountain_group stay 0 until their setters run,
     * so a 0 cannot be told apart from an unset value.
     */
    public TrailheadLink(int id) {
        this.id = id;
    }

    /**
     * Reads id, mountain_id, trailhead_id and mountain_group in the order writeToParcel writes
     * them. All four are ints, so a swapped order would give wrong values without any error.
     */
    protected TrailheadLink(Parcel in) {
        id = in.readInt();
        mountain_id = in.readInt();
        trailhead_id = in.readInt();
        mountain_group = in.readInt();
    }

    public static final Creator<TrailheadLink> CREATOR = new Creator<TrailheadLink>() {
        @Override
        public TrailheadLink createFromParcel(Parcel in) {
            return new TrailheadLink(in);
        }

        @Override
        public TrailheadLink[] newArray(int size) {
            return new TrailheadLink[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mountain_id);
        dest.writeInt(trailhead_id);
        dest.writeInt(mountain_group);
    }

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getMountainId() {
        return mountain_id;
    }

    public int getTrailheadId() {
        return trailhead_id;
    }

    public int getMountainGroup() {
        return mountain_group;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMountainId(int mountain_id) {
        this.mountain_id = mountain_id;
    }

    public void setTrailheadId(int trailhead_id) {
        this.trailhead_id = trailhead_id;
    }

    public void setMountainGroup(int mountain_group) {
        this.mountain_group = mountain_group;
    }
}
