/*
 * Names the tab table. COLUMN_EN and COLUMN_JA refer to columns named english and japanese, not en
 * and ja.
 */
package com.zenvazo.mountain_collector.model.database;

import android.provider.BaseColumns;

public class TabColumns implements BaseColumns {

    public static String TABLE_NAME = "tab";

    public static String COLUMN_EN = "english";

    public static String COLUMN_JA = "japanese";

    public static String COLUMN_NUM = "num";

    public static String COLUMN_URL = "url";
}
