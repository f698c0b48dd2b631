/*
 * Names the memo table and its log_id, gpx_name and memo columns. gpx_name is the same column name
 * that LogColumns uses.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class MemoColumns implements BaseColumns {

    public static String TABLE_NAME = "memo";

    public static String COLUMN_LOG_ID = "log_id";

    public static String COLUMN_GPX_NAME = "gpx_name";

    public static String COLUMN_MEMO = "memo";
}
