/*
 * Names the trailhead table and its columns as constants. ID repeats BaseColumns._ID's "_id", so
 * both name the key column.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class TrailheadColumns implements BaseColumns {

    public static String TABLE_NAME = "trailhead";

    public static String ID = "_id";

    public static String COLUMN_NAME1 = "name1";

    public static String COLUMN_RUBY1 = "ruby1";

    public static String COLUMN_NAME2 = "name2";

    public static String COLUMN_RUBY2 = "ruby2";

    public static String COLUMN_ENGLISH = "english";

    public static String COLUMN_LATITUDE = "latitude";

    public static String COLUMN_LONGITUDE = "longitude";

    public static String COLUMN_ALTITUDE = "altitude";

    public static String COLUMN_ADDRESS = "address";

    public static String COLUMN_YAMAKEI = "yamakei";

    /**
     * registration through busstop share their names with Trailhead's five int fields.
     */
    public static String COLUMN_REGISTRATION = "registration";

    public static String COLUMN_PARKING = "parking";

    public static String COLUMN_RESTROOM = "restroom";

    public static String COLUMN_WATER = "water";

    public static String COLUMN_BUSSTOP = "busstop";

    /**
     * The stored column names are bsstop_name and bs_name, which differ from the Trailhead fields
     * busstop_name and bus_name, so queries must use these constants rather than the field names.
     */
    public static String COLUMN_BSTOP_NAME = "bsstop_name";

    public static String COLUMN_BS_NAME = "bs_name";

    public static String COLUMN_REMARKS = "remarks";
}
