/*
 * Names the log table and its eleven columns as query constants: mountain_id, gpx_name,
 * coordinates, distance, time values, and highest and lowest elevation. _ID comes from
 * BaseColumns.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class LogColumns implements BaseColumns {

    public static String TABLE_NAME = "log";

    public static String COLUMN_MOUNTAIN_ID = "mountain_id";

    public static String COLUMN_GPX_NAME = "gpx_name";

    public static String COLUMN_DATE_TIME = "date_time";

    public static String COLUMN_TYPE = "type";

    public static String COLUMN_LATITUDE = "latitude";

    public static String COLUMN_LONGITUDE = "longitude";

    public static String COLUMN_DISTANCE = "distance";

    public static String COLUMN_TIME = "time";

    /**
     * start_time and time are separate columns, alongside date_time.
     */
    public static String COLUMN_START_TIME = "start_time";

    public static String COLUMN_HIGHEST_ELEVATION = "highest_elevation";

    public static String COLUMN_LOWEST_ELEVATION = "lowest_elevation";
}
