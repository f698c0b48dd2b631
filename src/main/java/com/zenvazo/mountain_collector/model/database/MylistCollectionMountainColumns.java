/*
 * Names the mylist_collection_mountain table, which pairs a mylist_collection_id with a
 * mountain_id and a collection_num, as CollectionMountainColumns does for collection_id.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class MylistCollectionMountainColumns implements BaseColumns {

    public static String TABLE_NAME = "mylist_collection_mountain";

    public static String COLUMN_MYLIST_COLLECTION_ID = "mylist_collection_id";

    public static String COLUMN_MOUNTAIN_ID = "mountain_id";

    public static String COLUMN_COLLECTION_NUM = "collection_num";
}
