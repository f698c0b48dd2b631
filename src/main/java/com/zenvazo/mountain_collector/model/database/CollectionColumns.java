/*
 * Names the collection table and its columns as string constants for SQL text and cursor lookups.
 * Implementing BaseColumns adds the inherited _ID ("_id") and _COUNT names.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class CollectionColumns implements BaseColumns {

    public static String TABLE_NAME = "collection";

    public static String COLUMN_NAME = "name";

    public static String COLUMN_TYPE1 = "type1";

    public static String COLUMN_TYPE2 = "type2";

    public static String COLUMN_ENGLISH = "english";

    public static String COLUMN_OFFICIAL = "official";

    public static String COLUMN_WIKIPEDIA = "wikipedia";

    public static String COLUMN_PUBLISHER = "publisher";

    public static String COLUMN_AUTHOR = "author";

    public static String COLUMN_AMAZON = "amazon";
}
