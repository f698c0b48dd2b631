/*
 * Names the mesh table and its name and code columns, with _ID inherited from BaseColumns.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class MeshColumns implements BaseColumns {

    public static String TABLE_NAME = "mesh";

    public static String COLUMN_NAME = "name";

    public static String COLUMN_CODE = "code";
}
