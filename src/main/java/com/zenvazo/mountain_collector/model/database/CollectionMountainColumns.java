/*
 * Names the collection_mountain table, which pairs a collection_id with a mountain_id and holds a
 * collection_num and an info column. The constant for info is COLUMN_INFORMATION.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class CollectionMountainColumns implements BaseColumns {

    public static String TABLE_NAME = "collection_mountain";

    public static String COLUMN_COLLECTION_ID = "collection_id";

    public static String COLUMN_MOUNTAIN_ID = "mountain_id";

    public static String COLUMN_COLLECTION_NUM = "collection_num";

    public static String COLUMN_INFORMATION = "info";
}
