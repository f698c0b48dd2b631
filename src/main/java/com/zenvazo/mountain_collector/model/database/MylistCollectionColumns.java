/*
 * Names the mylist_collection table and its name, memo, create_date and updated_date columns. The
 * key column _ID comes from BaseColumns.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class MylistCollectionColumns implements BaseColumns {

    public static String TABLE_NAME = "mylist_collection";

    public static String COLUMN_NAME = "name";

    public static String COLUMN_MEMO = "memo";

    public static String COLUMN_CREATE_DATE = "create_date";

    public static String COLUMN_UPDATED_DATE = "updated_date";
}
