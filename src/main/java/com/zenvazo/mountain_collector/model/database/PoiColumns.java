/*
 * Names the poi table and its twenty-four data columns as constants for queries and cursor
 * lookups.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class PoiColumns implements BaseColumns {

    public static String TABLE_NAME = "poi";

    /**
     * ID holds "_id", the same text as the inherited BaseColumns._ID, so either constant names the
     * key column.
     */
    public static String ID = "_id";

    public static String COLUMN_NAME = "name";

    public static String COLUMN_RUBY = "ruby";

    public static String COLUMN_ENGLISH = "english";

    public static String COLUMN_STATE = "state";

    public static String COLUMN_AREA_ID = "area_id";

    public static String COLUMN_AREA_NAME = "area_name";

    public static String COLUMN_LOCATION_NAME = "location_name";

    /**
     * altitude, latitude and longitude use the same column names as in MountainColumns and
     * TrailheadColumns.
     */
    public static String COLUMN_ALTITUDE = "altitude";

    public static String COLUMN_LATITUDE = "latitude";

    public static String COLUMN_LONGITUDE = "longitude";

    public static String COLUMN_TYPE = "type";

    public static String COLUMN_CAPACITY = "capacity";

    public static String COLUMN_PRIVATE_ROOM = "private_room";

    /**
     * water and restroom use the same column names as in TrailheadColumns.
     */
    public static String COLUMN_WATER = "water";

    public static String COLUMN_FOOD = "food";

    public static String COLUMN_RESTROOM = "restroom";

    public static String COLUMN_SPA = "spa";

    public static String COLUMN_TENT = "tent";

    public static String COLUMN_PICTURE = "picture";

    public static String COLUMN_RESERVED = "reserved";

    public static String COLUMN_YAMAGOYA_WEB = "yamagoya_web";

    public static String COLUMN_YAMAGOYA_INFO = "yamagoya_info";

    public static String COLUMN_URL = "url";

    /**
     * This column is named remark, singular, while TrailheadColumns uses remarks.
     */
    public static String COLUMN_REMARK = "remark";
}
