/*
 * Holds one tab row's id, en, ja, num and url values and passes them between Android components as
 * a Parcelable, writing and reading the five fields in one fixed order.
 */
package com.zenvazo.mountain_collector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tab implements Parcelable {

    private int id;

    private String en;

    private String ja;

    private int num;

    private String url;

    /**
     * Only id is set here; en, ja and url stay null and num stays 0 until their setters run, and
     * id has no setter, so it cannot change after construction.
     */
    public Tab(int id) {
        this.id = id;
    }

    /**
     * Reads in the order writeToParcel writes: int, string, string, int, string. Swapping any two
     * reads would shift every later value.
     */
    protected Tab(Parcel in) {
        id = in.readInt();
        en = in.readString();
        ja = in.readString();
        num = in.readInt();
        url = in.readString();
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {
        @Override
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(en);
        dest.writeString(ja);
        dest.writeInt(num);
        dest.writeString(url);
    }

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getEn() {
        return en;
    }

    public String getJp() {
        return ja;
    }

    public int getnum() {
        return num;
    }

    public String getUrl() {
        return url;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setJa(String ja) {
        this.ja = ja;
    }

    public void setnum(int num) {
        this.num = num;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
