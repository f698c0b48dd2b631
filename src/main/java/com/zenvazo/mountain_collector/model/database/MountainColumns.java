/*
 * Names the mountain table and its thirteen columns as constants for SQL text and cursor column
 * lookups. The row key is BaseColumns._ID, "_id".
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class MountainColumns implements BaseColumns  {

    public static String TABLE_NAME = "mountain";

    /**
     * name1 through address use the same column names as the matching TrailheadColumns constants.
     */
    public static String COLUMN_NAME1 = "name1";

    public static String COLUMN_RUBY1 = "ruby1";

    public static String COLUMN_NAME2 = "name2";

    public static String COLUMN_RUBY2 = "ruby2";

    public static String COLUMN_ENGLISH = "english";

    public static String COLUMN_LATITUDE = "latitude";

    public static String COLUMN_LONGITUDE = "longitude";

    public static String COLUMN_ALTITUDE = "altitude";

    public static String COLUMN_ADDRESS = "address";

    public static String COLUMN_OFFICIAL = "official";

    public static String COLUMN_YAMARECO = "yamareco";

    public static String COLUMN_WEATHER = "weather";

    public static String COLUMN_VOLCANO = "volcano";
}
