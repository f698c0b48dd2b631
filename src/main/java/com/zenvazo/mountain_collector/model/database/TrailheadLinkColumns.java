/*
 * Names the trailhead_link table, whose mountain_id, trailhead_id and mountain_group columns share
 * names with TrailheadLink's fields. ID repeats "_id".
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class TrailheadLinkColumns implements BaseColumns {

    public static String TABLE_NAME = "trailhead_link";

    public static String ID = "_id";

    public static String COLUMN_MOUNTAIN_ID = "mountain_id";

    public static String COLUMN_TRAILHEAD_ID = "trailhead_id";

    public static String COLUMN_MOUNTAIN_GROUP = "mountain_group";
}
