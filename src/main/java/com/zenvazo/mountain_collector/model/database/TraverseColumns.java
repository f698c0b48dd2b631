/*
 * Names the traverse table and its mesh_id and date_time columns. _ID comes from BaseColumns.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class TraverseColumns implements BaseColumns {

    public static String TABLE_NAME = "traverse";

    public static String COLUMN_MESH_ID = "mesh_id";

    public static String COLUMN_DATE_TIME = "date_time";
}
