/*
 * Names the history table and its mountain_id, date_time and type columns. The _id column name is
 * inherited from BaseColumns.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class HistoryColumns implements BaseColumns {

    public static String TABLE_NAME = "history";

    public static String COLUMN_MOUNTAIN_ID = "mountain_id";

    public static String COLUMN_DATE_TIME = "date_time";

    public static String COLUMN_TYPE = "type";
}
