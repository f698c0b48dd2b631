/*
 * Holds an SQLite database of mountains, collections, mesh cells, tabs, trailheads and points of
 * interest, plus the user's climb logs, traversals, view history, personal lists and memos, and
 * turns query rows into model objects. A private SQLiteOpenHelper subclass creates the tables and
 * fills the reference tables from CSV files in the app's files folder. It also writes the user
 * tables out to CSV files for backup and reads them back on restore. The public methods either run
 * SQL on the helper's database or forward to helper methods. Every reader maps cursor columns by
 * position, so each create statement, each CSV layout and each run of setters must keep the same
 * column order.
 */
package com.zenvazo.mountain_collector;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Collection;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Memo;
import com.zenvazo.mountain_collector.model.Mesh;
import com.zenvazo.mountain_collector.model.Mountain;
import com.zenvazo.mountain_collector.model.MylistCollection;
import com.zenvazo.mountain_collector.model.Poi;
import com.zenvazo.mountain_collector.model.Tab;
import com.zenvazo.mountain_collector.model.Trailhead;
import com.zenvazo.mountain_collector.model.TrailheadLink;
import com.zenvazo.mountain_collector.model.Traverse;
import com.zenvazo.mountain_collector.model.database.CollectionColumns;
import com.zenvazo.mountain_collector.model.database.CollectionMountainColumns;
import com.zenvazo.mountain_collector.model.database.HistoryColumns;
import com.zenvazo.mountain_collector.model.database.LogColumns;
import com.zenvazo.mountain_collector.model.database.MemoColumns;
import com.zenvazo.mountain_collector.model.database.MeshColumns;
import com.zenvazo.mountain_collector.model.database.MountainColumns;
import com.zenvazo.mountain_collector.model.database.MylistCollectionColumns;
import com.zenvazo.mountain_collector.model.database.MylistCollectionMountainColumns;
import com.zenvazo.mountain_collector.model.database.PoiColumns;
import com.zenvazo.mountain_collector.model.database.TabColumns;
import com.zenvazo.mountain_collector.model.database.TrailheadColumns;
import com.zenvazo.mountain_collector.model.database.TrailheadLinkColumns;
import com.zenvazo.mountain_collector.model.database.TraverseColumns;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.UnzipAssetsFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class MountainCollectorDatabase {
	
	/**
	 * Passed to UnzipAssetsFile.unzipFile in the constructor; it is not the name the database is
	 * opened under, which is DB_NAME.
	 */
	private static final String DB_ASSET_FILE = "mountain_collector.db";
	private static final String DB_NAME = "yamacole.db";
	/**
	 * With the version at 1 and a version-1 file on disk, the helper finds nothing to upgrade, so
	 * onUpgrade is not reached; tables added after the first install come from the check and
	 * update methods.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Upper bound on history rows that insertHistory keeps. Once getHistoryCount exceeds it after
	 * an insert, the mountain with the oldest entry is removed.
	 */
	private final int HISTORY_RECORD_SIZE = 30;
	/**
	 * Tab id that getCollectionList(Tab) treats as the tab for every collection: a tab with this
	 * id skips the type filter and gets getCollectionList().
	 */
	private final int ALL_TAG_DB_ID = 1;

	public static final Double LATITUDE_DISTANCE = 0.0090133729745762;
	public static final Double LONGITDE_DISTANCE = 0.010966404715491394;


	/**
	 * Set to true only inside onCreate, which SQLiteOpenHelper runs when the database file does
	 * not exist yet. The helper opens the database lazily, so on a fresh install the flag stays
	 * false until the first read or write after construction.
	 */
	public boolean	NEW_INSTALL_FLAG = false;

	/**
	 * One helper shared by all public methods; each method asks it for the database again instead
	 * of keeping a handle.
	 */
	private YamacoleDatabaseHelper	databaseHelper;
	
	MountainCollectorDatabase(Context context){

		// Constructing the helper neither opens nor creates the database; that waits for the first
		// getReadableDatabase or getWritableDatabase call. So whatever the unzip on the next line
		// puts in the files folder is already there when onCreate's imports read from it.
		databaseHelper = new YamacoleDatabaseHelper(context);
		new UnzipAssetsFile(context).unzipFile(DB_ASSET_FILE);
	}
	
	/**
	 * Non-static inner class, so its export methods can reach the outer databaseHelper field and
	 * onCreate can set NEW_INSTALL_FLAG. It keeps the context to find the files folder and to read
	 * the line-break token string resource.
	 */
	private class YamacoleDatabaseHelper extends SQLiteOpenHelper {

		private Context 					mContext;
		
		public YamacoleDatabaseHelper(Context context) {
			
			super(context, DB_NAME, null, DB_VERSION);
			mContext = context;
		}

		/**
		 * Runs once, when the database file is first created, and makes eight tables. Mountain,
		 * collection, collection_mountain, mesh and tab are filled from CSV files, while log,
		 * traverse and history start empty. Trailhead, trailhead_link, poi, the two mylist tables
		 * and memo are not made here; they exist only after updateTrailhead, updateTrailheadlink,
		 * updatePoi, checkMylist and checkMemo have run.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			createMountain(mContext, db);

			createCollection(mContext, db);
			
			createCollectionMountain(mContext, db);

			createMesh(mContext, db);
			
			createLog(db);

			createTraverse(db);
			
			createHistory(db);
			
			createTab(mContext, db);

			NEW_INSTALL_FLAG = true;
		}

		/**
		 * The column order here is the index order used by every mountain reader, where m.* yields
		 * indexes 0 to 13. It is also the field order mountain.csv must follow, because
		 * importTable inserts without a column list.
		 */
		private void createMountain(Context context, SQLiteDatabase db) {

			String sql = "create table " + MountainColumns.TABLE_NAME + "( " +
					MountainColumns._ID 		  + " INTEGER PRIMARY KEY NOT NULL, " +
					MountainColumns.COLUMN_NAME1 	  + " TEXT, " +
					MountainColumns.COLUMN_RUBY1 	  + " TEXT, " +
					MountainColumns.COLUMN_NAME2 	  + " TEXT, " +
					MountainColumns.COLUMN_RUBY2 	  + " TEXT, " +
					MountainColumns.COLUMN_ENGLISH    + " TEXT, " +
					MountainColumns.COLUMN_LATITUDE   + " REAL, " +
					MountainColumns.COLUMN_LONGITUDE  + " REAL, " +
					MountainColumns.COLUMN_ALTITUDE   + " INTEGER, " +
					MountainColumns.COLUMN_ADDRESS    + " TEXT, " +
					MountainColumns.COLUMN_YAMARECO   + " TEXT, " +
					MountainColumns.COLUMN_WEATHER    + " TEXT, " +
					MountainColumns.COLUMN_VOLCANO    + " TEXT, " +
					MountainColumns.COLUMN_OFFICIAL   + " TEXT);";
			
			db.execSQL(sql);
			
			// Runs after the create so the imported rows go into the table just made; a missing
			// mountain.csv leaves the table empty rather than failing.
			importTable(context, db, MountainColumns.TABLE_NAME);
		}

		/**
		 * Collection readers take indexes 0 to 9 in this order and append the two counts as 10 and
		 * 11. type1 is TEXT but is compared with a tab's number and read with getInt.
		 */
		private void createCollection(Context context, SQLiteDatabase db) {
			String sql = "create table " + CollectionColumns.TABLE_NAME + "( " +
					CollectionColumns._ID 		  + " INTEGER PRIMARY KEY NOT NULL, " +
					CollectionColumns.COLUMN_NAME 		+ " TEXT, " +
					CollectionColumns.COLUMN_TYPE1 		+ " TEXT, " +
					CollectionColumns.COLUMN_TYPE2 		+ " TEXT, " +
					CollectionColumns.COLUMN_PUBLISHER  + " TEXT, " +
					CollectionColumns.COLUMN_AUTHOR    	+ " TEXT, " +
					CollectionColumns.COLUMN_ENGLISH  	+ " TEXT, " +
					CollectionColumns.COLUMN_WIKIPEDIA  + " TEXT, " +
					CollectionColumns.COLUMN_OFFICIAL   + " TEXT, " +
					CollectionColumns.COLUMN_AMAZON     + " TEXT);";

			db.execSQL(sql);

			importTable(context, db, CollectionColumns.TABLE_NAME);
		}

		
		/**
		 * Join table between collections and mountains. collection_num orders the mountains inside
		 * one collection (getMountainList sorts by it), and information is read back as the
		 * mountain's info text.
		 */
		private void createCollectionMountain(Context context, SQLiteDatabase db) {

			String sql = "create table " + CollectionMountainColumns.TABLE_NAME + "( " +
					CollectionMountainColumns._ID 		+ " INTEGER PRIMARY KEY NOT NULL, " +
					CollectionMountainColumns.COLUMN_COLLECTION_ID 		+ " INTEGER, " +
					CollectionMountainColumns.COLUMN_COLLECTION_NUM 	+ " INTEGER, " +
					CollectionMountainColumns.COLUMN_MOUNTAIN_ID 	+ " INTEGER, " +
					CollectionMountainColumns.COLUMN_INFORMATION  	+ " TEXT);";
			
			db.execSQL(sql);
			
			importTable(context, db, CollectionMountainColumns.TABLE_NAME);
		}

		/**
		 * Reference list of mesh cells. Traverse rows point at its _id, and getMeshList looks rows
		 * up by code.
		 */
		private void createMesh(Context context, SQLiteDatabase db) {

			String sql = "create table " + MeshColumns.TABLE_NAME + "( " +
					MeshColumns._ID 		+ " INTEGER PRIMARY KEY NOT NULL, " +
					MeshColumns.COLUMN_CODE + " INTEGER, " +
					MeshColumns.COLUMN_NAME + " TEXT);";
			
			db.execSQL(sql);	
			
			importTable(context, db, MeshColumns.TABLE_NAME);
		}
		
		/**
		 * The only table with AUTOINCREMENT, so ids handed out by the short insertLog are not
		 * reused after deletes. exportLog writes these twelve columns in this order and every Log
		 * reader reads them in it; getLog and getLogList append the mountain's name1 and English
		 * name as indexes 12 and 13.
		 */
		private void createLog(SQLiteDatabase db) {
			
			String sql = "create table " + LogColumns.TABLE_NAME + "( " +
					LogColumns._ID 		 			 + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					LogColumns.COLUMN_MOUNTAIN_ID    + " INTEGER, " +
					LogColumns.COLUMN_DATE_TIME 	 + " INTEGER, " +
					LogColumns.COLUMN_LATITUDE	 	 + " REAL, " +
					LogColumns.COLUMN_LONGITUDE  	 + " REAL, " +
					LogColumns.COLUMN_TYPE  		 + " INTEGER, " +
					LogColumns.COLUMN_START_TIME 	 + " INTEGER, " +
					LogColumns.COLUMN_TIME      	 + " INTEGER, " +
					LogColumns.COLUMN_DISTANCE     	 + " INTEGER, " +
					LogColumns.COLUMN_HIGHEST_ELEVATION + " INTEGER, " +
					LogColumns.COLUMN_LOWEST_ELEVATION	 + " INTEGER, " +
					LogColumns.COLUMN_GPX_NAME	 		 + " TEXT);";

			db.execSQL(sql);
		}

		/**
		 * One row per recorded mesh visit. getTraverseList and getTraverseCount group by mesh_id,
		 * so repeat visits to one mesh count once.
		 */
		private void createTraverse(SQLiteDatabase db) {
			
			String sql = "create table " + TraverseColumns.TABLE_NAME + "( " +
					TraverseColumns._ID 			+ " INTEGER PRIMARY KEY NOT NULL, " +
					TraverseColumns.COLUMN_MESH_ID 	+ " INTEGER, " +
					TraverseColumns.COLUMN_DATE_TIME	+ " INTEGER);";
					
			db.execSQL(sql);
		}
		
		/**
		 * checkHistory holds its own copy of this statement for databases that lack the table, so
		 * any column change here has to be made there as well.
		 */
		private void createHistory(SQLiteDatabase db) {
			
			String sql = "create table " + HistoryColumns.TABLE_NAME + "( " +
					HistoryColumns._ID 				+ " INTEGER PRIMARY KEY NOT NULL, " +
					HistoryColumns.COLUMN_MOUNTAIN_ID   + " INTEGER, " +
					HistoryColumns.COLUMN_DATE_TIME 	+ " LONG, " +
							HistoryColumns.COLUMN_TYPE 	+ " INTEGER);";
					
			db.execSQL(sql);
		}

		/**
		 * getTabList reads these five columns by index. num is the value getCollectionList(Tab)
		 * compares with a collection's type1.
		 */
		private void createTab(Context context, SQLiteDatabase db) {
			
			String sql = "create table " + TabColumns.TABLE_NAME + "( " +
					TabColumns._ID 	  	+ " INTEGER PRIMARY KEY NOT NULL, " +
					TabColumns.COLUMN_EN 	+ " TEXT, " +
					TabColumns.COLUMN_JA 	+ " TEXT, " +
					TabColumns.COLUMN_NUM   + " INTEGER, " +
							TabColumns.COLUMN_URL   + " TEXT);";

			db.execSQL(sql);

			importTable(context, db, TabColumns.TABLE_NAME);
		}

		/**
		 * Not called from onCreate; only updateTrailhead creates this table. The trailhead readers
		 * take indexes 0 to 18 in this order and add the joined mountain name as index 19, so
		 * reordering columns here breaks them.
		 */
		private void createTrailhead(Context context, SQLiteDatabase db) {
			
			String sql = "create table " + TrailheadColumns.TABLE_NAME + "( " +
					TrailheadColumns._ID 		 		+ " INTEGER PRIMARY KEY NOT NULL, " +
					TrailheadColumns.COLUMN_NAME1    + " TEXT, " +
					TrailheadColumns.COLUMN_RUBY1  	 + " TEXT, " +
					TrailheadColumns.COLUMN_NAME2 	 + " TEXT, " +
					TrailheadColumns.COLUMN_RUBY2 	 + " TEXT, " +
					TrailheadColumns.COLUMN_ENGLISH  + " TEXT, " +
					TrailheadColumns.COLUMN_LATITUDE  	 	+ " REAL, " +
					TrailheadColumns.COLUMN_LONGITUDE  	 + " REAL, " +
					TrailheadColumns.COLUMN_ALTITUDE   	 + " INTEGER, " +
					TrailheadColumns.COLUMN_ADDRESS     	 + " TEXT, " +
					TrailheadColumns.COLUMN_YAMAKEI     	 + " TEXT, " +
					TrailheadColumns.COLUMN_REGISTRATION	+ " INTEGER, " +
					TrailheadColumns.COLUMN_PARKING     	 + " INTEGER, " +
					TrailheadColumns.COLUMN_RESTROOM    	 + " INTEGER, " +
					TrailheadColumns.COLUMN_WATER   	    + " INTEGER, " +
					TrailheadColumns.COLUMN_BUSSTOP	        + " INTEGER, " +
					TrailheadColumns.COLUMN_BSTOP_NAME      + " INTEGER, " +
					TrailheadColumns.COLUMN_BS_NAME	        + " INTEGER, " +
					TrailheadColumns.COLUMN_REMARKS	 + " TEXT);";

		db.execSQL(sql);

		importTable(context, db, TrailheadColumns.TABLE_NAME);
	}

		/**
		 * The columns are TEXT, so the ids stay as text from the CSV. Joins against the integer
		 * _id columns still match because SQLite applies the integer column's affinity to the text
		 * side, and getTrailheadLink reads them with getInt.
		 */
		private void createTrailheadlink(Context context, SQLiteDatabase db) {

			String sql = "create table " + TrailheadLinkColumns.TABLE_NAME + "( " +
					TrailheadLinkColumns._ID 	  	    	+ " INTEGER PRIMARY KEY NOT NULL, " +
					TrailheadLinkColumns.COLUMN_MOUNTAIN_ID 		+ " TEXT, " +
					TrailheadLinkColumns.COLUMN_TRAILHEAD_ID 		+ " TEXT, " +
					TrailheadLinkColumns.COLUMN_MOUNTAIN_GROUP 	    + " TEXT);";

			db.execSQL(sql);

			importTable(context, db, TrailheadLinkColumns.TABLE_NAME);
		}

		/**
		 * Twenty-five columns, which getPoiList and getPoi read back as indexes 0 to 24; the blank
		 * lines inside the statement only group them and do not change the order.
		 */
		private void createPoi(Context context, SQLiteDatabase db) {

			String sql = "create table " + PoiColumns.TABLE_NAME + "( " +
					PoiColumns._ID 	 			+ " INTEGER PRIMARY KEY NOT NULL, " +
					PoiColumns.COLUMN_NAME	    + " TEXT, " +
					PoiColumns.COLUMN_RUBY  	+ " TEXT, " +
					PoiColumns.COLUMN_ENGLISH 	+ " TEXT, " +
					PoiColumns.COLUMN_LATITUDE  	 	 + " REAL, " +
					PoiColumns.COLUMN_LONGITUDE  	 + " REAL, " +
					PoiColumns.COLUMN_ALTITUDE   	 + " INTEGER, " +

					PoiColumns.COLUMN_TYPE   	 + " INTEGER, " +
					PoiColumns.COLUMN_STATE   	 + " INTEGER, " +
					PoiColumns.COLUMN_CAPACITY   	 + " INTEGER, " +
					PoiColumns.COLUMN_TENT   	 + " INTEGER, " +
					PoiColumns.COLUMN_WATER   	+ " INTEGER, " +
					PoiColumns.COLUMN_SPA    	 + " INTEGER, " +
					PoiColumns.COLUMN_RESTROOM    	+ " INTEGER, " +
					PoiColumns.COLUMN_FOOD   	 + " INTEGER, " +
					PoiColumns.COLUMN_RESERVED   	+ " INTEGER, " +
					PoiColumns.COLUMN_PRIVATE_ROOM   	 + " INTEGER, " +

					PoiColumns.COLUMN_PICTURE     	 + " TEXT, " +
					PoiColumns.COLUMN_URL   	    + " TEXT, " +
					PoiColumns.COLUMN_YAMAGOYA_INFO	+ " TEXT, " +
					PoiColumns.COLUMN_YAMAGOYA_WEB	+ " TEXT, " +

					PoiColumns.COLUMN_AREA_ID	 + " INTEGER, " +
					PoiColumns.COLUMN_AREA_NAME	 + " TEXT, " +
					PoiColumns.COLUMN_LOCATION_NAME	 + " TEXT, " +
					PoiColumns.COLUMN_REMARK	 + " TEXT);";

			db.execSQL(sql);

			importTable(context, db, PoiColumns.TABLE_NAME);
		}

		/**
		 * Created by checkMylist when missing and by deleteMylistCollection after its drop; no CSV
		 * fills it on creation. Both date columns hold millisecond values from
		 * System.currentTimeMillis.
		 */
		private void createMylistCollection(SQLiteDatabase db) {
			
			String sql = "create table " + MylistCollectionColumns.TABLE_NAME + "( " +
					MylistCollectionColumns._ID 				+ " INTEGER PRIMARY KEY NOT NULL, " +
					MylistCollectionColumns.COLUMN_NAME 		+ " TEXT, " +
					MylistCollectionColumns.COLUMN_CREATE_DATE 	+ " LONG, " +
					MylistCollectionColumns.COLUMN_UPDATED_DATE + " LONG, " +
							MylistCollectionColumns.COLUMN_MEMO       + " TEXT);";
					
			db.execSQL(sql);
		}
		
		/**
		 * collection_num is a mountain's position inside one personal list.
		 * getMountainList_mycollection orders by it, insertMylistCollectionMountain appends by
		 * setting it to the current member count, and moveMylistMountain rewrites it.
		 */
		private void createMylistCollectionMountain(SQLiteDatabase db) {
			
			String sql = "create table " + MylistCollectionMountainColumns.TABLE_NAME + "( " +
					MylistCollectionMountainColumns._ID 							+ " INTEGER PRIMARY KEY NOT NULL, " +
					MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID     + " INTEGER, " +
					MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID    		+ " INTEGER, " +
					MylistCollectionMountainColumns.COLUMN_COLLECTION_NUM 		+ " INTEGER);";
					
			db.execSQL(sql);
		}

		/**
		 * A memo is keyed either by log_id or by gpx_name. Each insertMemoLog overload fills the
		 * other column with a fixed marker, and lookups filter on one column at a time.
		 */
		private void createMemo(SQLiteDatabase db) {

			String sql = "create table " + MemoColumns.TABLE_NAME + "( " +
					MemoColumns._ID 				+ " INTEGER PRIMARY KEY NOT NULL, " +
					MemoColumns.COLUMN_LOG_ID     + " INTEGER, " +
					MemoColumns.COLUMN_GPX_NAME    		+ " TEXT, " +
					MemoColumns.COLUMN_MEMO 		+ " TEXT);";

			db.execSQL(sql);
		}
		
		// Loads <tablename>.csv from the app's files directory, one row per line
		private void importTable(Context context, SQLiteDatabase db, String tablename){
			
			InputStream		inputStream = null;
			BufferedReader 		bufferedReader = null;
			// Records that beginTransaction has run, so the finally block ends a transaction only
			// when one was opened. A missing file throws FileNotFoundException before that point,
			// which leaves the table as created, with no rows.
			boolean			flag = false;
			
			try{
				File file = new File(context.getFilesDir(), tablename + ".csv");
				
				inputStream		  	= new FileInputStream(file);
				bufferedReader 			= new BufferedReader(new InputStreamReader(inputStream));
				
				// All rows go in as one transaction. If any insert throws,
				// setTransactionSuccessful is skipped, so endTransaction in the finally block
				// rolls back the partial import; the SQLException then reaches the caller, because
				// only IOException is caught here.
				db.beginTransaction();

				flag = true;
				
				String			 	stringBuffer;
				while((stringBuffer = bufferedReader.readLine()) != null){
					
					// Every field is bound as a string, and SQLite converts it to the column's
					// affinity: numeric text lands as INTEGER or REAL, while an empty field stays
					// an empty string, not NULL.
					String[] field = CommonUtil.parseCSV(stringBuffer);
					
					StringBuilder	 sqlStringBuilder = new StringBuilder();
					// No column list is given, so each line must carry exactly as many fields as
					// the table has columns, in create-statement order. A three-field line builds
					// INSERT INTO t VALUES(?,?,?); and a count mismatch makes execSQL throw.
					sqlStringBuilder.append("INSERT INTO " + tablename + " VALUES(");

					for(String str: field){
						sqlStringBuilder.append("?,");
					}
					sqlStringBuilder.deleteCharAt(sqlStringBuilder.lastIndexOf(","));

					sqlStringBuilder.append(");");
					db.execSQL(sqlStringBuilder.toString(), field);
				}
				
				// Reached only after the last line is inserted; without it, the endTransaction
				// below would discard every row of this import.
				db.setTransactionSuccessful();
				
			}catch(IOException e){
				e.printStackTrace();
				
			}finally{
				
				if(bufferedReader != null){
					try{
						bufferedReader.close();
					}catch(Exception e){	
					}
				}
		
				// Closing the reader also closes the FileInputStream it wraps, so inputStream
				// needs no separate close.
				if(flag)	db.endTransaction();
			}
		}


		/**
		 * Works like importTable, except that each line first has the export token turned back
		 * into line breaks. The token has to be the one exportMemo and exportMylistCollection
		 * write. It is replaced before CSV parsing, so the restored breaks end up inside the memo
		 * field.
		 */
		private void importMemoTable(Context context, SQLiteDatabase db, String tablename){

			InputStream		inputStream = null;
			BufferedReader 		bufferedReader = null;
			// Same transaction flag as in importTable: false until beginTransaction, so a missing
			// file skips endTransaction.
			boolean			flag = false;

			try{
				File file = new File(context.getFilesDir(), tablename + ".csv");

				inputStream		  	= new FileInputStream(file);
				bufferedReader 			= new BufferedReader(new InputStreamReader(inputStream));

				db.beginTransaction();

				flag = true;

				String			 	stringBuffer;
				// replaceAll reads the resource string as a regular expression, so any regex
				// metacharacters in it take effect. The token must also not occur in ordinary text
				// of these tables, or it would become a line break on restore.
				while((stringBuffer = bufferedReader.readLine()) != null){

					// restore the line breaks replaced on export
					String[] field = CommonUtil.parseCSV(stringBuffer.replaceAll(context.getString(R.string.original_indention), "\n"));

					StringBuilder	 sqlStringBuilder = new StringBuilder();
					sqlStringBuilder.append("INSERT INTO " + tablename + " VALUES(");

					for(String str: field){
						sqlStringBuilder.append("?,");
					}
					sqlStringBuilder.deleteCharAt(sqlStringBuilder.lastIndexOf(","));

					sqlStringBuilder.append(");");
					db.execSQL(sqlStringBuilder.toString(), field);
				}

				db.setTransactionSuccessful();

			}catch(IOException e){
				e.printStackTrace();

			}finally{

				if(bufferedReader != null){
					try{
						bufferedReader.close();
					}catch(Exception e){
					}
				}

				if(flag)	db.endTransaction();
			}
		}


		/**
		 * Drops without first checking that the table exists, unlike updateTab and the methods
		 * after it, so it relies on onCreate having made the table. The reload reads mountain.csv
		 * again, and rows not in that file are lost.
		 */
		private void updateMountain(SQLiteDatabase db){	
			db.execSQL("drop table " + MountainColumns.TABLE_NAME);
			createMountain(mContext, db);	
		}

		/**
		 * Same drop and reload as updateMountain, for the collection table from collection.csv.
		 */
		private void updateCollection(SQLiteDatabase db){
			db.execSQL("drop table " + CollectionColumns.TABLE_NAME);
			createCollection(mContext, db);
		}
		
		/**
		 * Drop and reload of the collection-to-mountain links. The collection and mountain tables
		 * are not touched, so ids in the new CSV have to match theirs for the joins to return
		 * rows.
		 */
		private void updateCollectionMountain(SQLiteDatabase db){
			db.execSQL("drop table " + CollectionMountainColumns.TABLE_NAME);
			createCollectionMountain(mContext, db);	
		}
		
		/**
		 * Drop and reload of the mesh table. Traverse rows keep their mesh_id, and they drop out
		 * of getTraverseList if the new mesh ids no longer match.
		 */
		private void updateMesh(SQLiteDatabase db){
			db.execSQL("drop table " + MeshColumns.TABLE_NAME);
			createMesh(mContext, db);
		}

		/**
		 * COUNT(*) over sqlite_master is 0 or 1, because table names are unique; the result is
		 * read as text and compared with 1. The literal 'tab' must stay equal to
		 * TabColumns.TABLE_NAME, or an existing table would be kept and createTab would throw on
		 * it.
		 */
		private void updateTab(SQLiteDatabase db){

			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='tab';", null);
			cursor.moveToFirst();
			String flag = cursor.getString(0);
			cursor.close();

			if(flag.equals("1")){
				db.execSQL("drop table " + TabColumns.TABLE_NAME);
			}
			createTab(mContext, db);
		}


		/**
		 * Also serves as the first creation of the trailhead table, since onCreate never makes it:
		 * on a database without it, the drop is skipped and the table is created and filled.
		 */
		private void updateTrailhead(SQLiteDatabase db){

			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='trailhead';", null);
			cursor.moveToFirst();
			String flag = cursor.getString(0);
			cursor.close();

			if(flag.equals("1")){
				db.execSQL("drop table " + TrailheadColumns.TABLE_NAME);
			}

			createTrailhead(mContext, db);
		}

		/**
		 * Same check, drop and reload for trailhead_link. The literal name in the query has to
		 * match TrailheadLinkColumns.TABLE_NAME.
		 */
		private void updateTrailheadlink(SQLiteDatabase db){

			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='trailhead_link';", null);
			cursor.moveToFirst();
			String flag = cursor.getString(0);
			cursor.close();

			if(flag.equals("1")){
				db.execSQL("drop table " + TrailheadLinkColumns.TABLE_NAME);
			}
			createTrailheadlink(mContext, db);
		}


		/**
		 * Same check, drop and reload for poi, which also first appears in the database this way.
		 */
		private void updatePoi(SQLiteDatabase db){

			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='poi';", null);
			cursor.moveToFirst();
			String flag = cursor.getString(0);
			cursor.close();

			if(flag.equals("1")){
				db.execSQL("drop table " + PoiColumns.TABLE_NAME);
			}
			createPoi(mContext, db);
		}

		/**
		 * Unlike the update methods, this creates only what is missing and never drops, so
		 * existing personal lists survive it; it fills nothing from CSV.
		 */
		private void checkMylist(SQLiteDatabase db){
			
			boolean		flag = false;
			
			flag = checkMylist_CollectionTable(db);
			
			if(flag == false){
				createMylistCollection(db);
			}
			
			flag = checkMylist_Collection_MountainTable(db);
			
			if(flag == false){
				createMylistCollectionMountain(db);
			}
		}


		/**
		 * Creates the memo table only when sqlite_master does not list it, leaving existing memos
		 * untouched.
		 */
		private void checkLogMemo(SQLiteDatabase db){

			boolean		flag = false;

			flag = checkMemoLogTable(db);

			if(flag == false){
				createMemo(db);
			}
		}

		/**
		 * COUNT is 1 when mylist_collection exists and 0 when it does not, so the string
		 * comparison decides creation.
		 */
		private boolean checkMylist_CollectionTable(SQLiteDatabase db){
			
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='mylist_collection';", null);
			cursor.moveToFirst();
			String flag = cursor.getString(0);
			cursor.close();
			
			if(flag.equals("1")){
				return true;
			}
			else{
				return false;
			}
		}

		/**
		 * Same existence test as above, for mylist_collection_mountain.
		 */
		private boolean checkMylist_Collection_MountainTable(SQLiteDatabase db){

			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='mylist_collection_mountain';", null);
			cursor.moveToFirst();
			String flag = cursor.getString(0);
			cursor.close();

			if(flag.equals("1")){
				return true;
			}
			else{
				return false;
			}
		}

		/**
		 * Existence test for the memo table; the literal 'memo' has to match
		 * MemoColumns.TABLE_NAME.
		 */
		private boolean checkMemoLogTable(SQLiteDatabase db){

			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='memo';", null);
			cursor.moveToFirst();
			String flag = cursor.getString(0);
			cursor.close();

			if(flag.equals("1")){
				return true;
			}
			else{
				return false;
			}
		}

		/**
		 * Writes every log row to log.csv in the files folder and returns that path. It returns
		 * null when the table has no rows, and then no file is written or deleted. Fields are
		 * comma-joined in createLog order so that importTable can insert each line back without a
		 * column list.
		 */
		private String exportLog(){
			
			String 				outputFileName = null;
			
			Cursor cursor = databaseHelper.getReadableDatabase().query(
					LogColumns.TABLE_NAME, null, null, null, null, null, null );
			
			String 				tmpString = new String();
			
			int count = cursor.getCount();
			if( count > 0 ){
				try{
					String 	str = null;

					outputFileName = mContext.getFilesDir() +"/"+ LogColumns.TABLE_NAME + ".csv";

					File file = new File( outputFileName );
					// An older log.csv is removed first so the new file holds only the current
					// rows.
					if(file.exists()){
						file.delete();
					}

					FileOutputStream outputStream = new FileOutputStream(file);
					
					while( cursor.moveToNext() ){
						// Indexes follow createLog: 2 and 6 are read as longs, 3 and 4 as doubles,
						// 11 as text, and the rest as ints. A schema change has to change this
						// list and the CSV order together. A log without a track name writes an
						// empty field, which importLog turns back into NULL.
						str = String.valueOf(cursor.getInt(0)) + ",";
						str += String.valueOf(cursor.getInt(1));	str += ",";
						str += String.valueOf(cursor.getLong(2));	str += ",";
						str += String.valueOf(cursor.getDouble(3));	str += ",";
						str += String.valueOf(cursor.getDouble(4));	str += ",";
						str += String.valueOf(cursor.getInt(5));	str += ",";
						str += String.valueOf(cursor.getLong(6));		str += ",";
						str += String.valueOf(cursor.getInt(7));	str += ",";
						str += String.valueOf(cursor.getInt(8));		str += ",";
						str += String.valueOf(cursor.getInt(9));	str += ",";
						str += String.valueOf(cursor.getInt(10));	str += ",";
						str += cursor.isNull(11) ? "" : CommonUtil.quoteCSV(cursor.getString(11));

						// getBytes uses the platform default charset, and importTable reads with
						// InputStreamReader's default, so both sides agree on a given device.
						tmpString = str + "\n";
						outputStream.write( tmpString.getBytes() );
					}
					outputStream.close();
				}catch( FileNotFoundException e ){
					e.printStackTrace();
				}catch( IOException e ){
					e.printStackTrace();
				}
			}
			cursor.close();
			return outputFileName;
		}

		/**
		 * Three fields per line: id, mesh id and the visit time as a long. Returns null, with no
		 * file written, when there are no traversals.
		 */
		private String exportTraverse(){
			
			String 				outputFileName = null;
			
			Cursor cursor = databaseHelper.getReadableDatabase().query(
					TraverseColumns.TABLE_NAME, null, null, null, null, null, null );
			
			String 				tmpString = new String();
			
			int count = cursor.getCount();
			if( count > 0 ){
				try{
					String 	str = null;

					outputFileName = mContext.getFilesDir() +"/"+ TraverseColumns.TABLE_NAME + ".csv";

					File file = new File( outputFileName );
					if(file.exists()){
						file.delete();
					}

					FileOutputStream outputStream = new FileOutputStream(file);
					
					while( cursor.moveToNext() ){
						str = String.valueOf(cursor.getInt(0)) + ",";
						str += String.valueOf(cursor.getInt(1));	str += ",";
						str += String.valueOf(cursor.getLong(2));

						tmpString = str + "\n";
						outputStream.write( tmpString.getBytes() );
					}
					outputStream.close();
				}catch( FileNotFoundException e ){
					e.printStackTrace();
				}catch( IOException e ){
					e.printStackTrace();
				}
			}
			cursor.close();
			return outputFileName;
		}

		/**
		 * Name and memo pass through CommonUtil.quoteCSV. The create date is written as its stored
		 * text via getString and the updated date as a long. importMemoTable reads the file back
		 * and undoes the line-break replacement.
		 */
		private String exportMylistCollection(){
			
			String 				outputFileName = null;

			Cursor cursor = databaseHelper.getReadableDatabase().query(
					MylistCollectionColumns.TABLE_NAME, null, null, null, null, null, null );
			
			String 				tmpString = new String();
			
			int count = cursor.getCount();
			if( count > 0 ){
				try{
					String 	str = null;

					outputFileName = mContext.getFilesDir() +"/"+ MylistCollectionColumns.TABLE_NAME + ".csv";

					File file = new File( outputFileName );
					if(file.exists()){
						file.delete();
					}

					FileOutputStream outputStream = new FileOutputStream(file);
					
					while( cursor.moveToNext() ){
						str = String.valueOf(cursor.getInt(0)) + ",";
						str += CommonUtil.quoteCSV(cursor.getString(1));		str += ",";
						str += cursor.getString(2);			str += ",";
						str += String.valueOf(cursor.getLong(3));		str += ",";
						str += CommonUtil.quoteCSV(cursor.getString(4));

						// line breaks in the memo are replaced as exportMemo does
						tmpString = str.replaceAll("\n",mContext.getString(R.string.original_indention)) + "\n";
						outputStream.write( tmpString.getBytes() );
					}
					outputStream.close();
				}catch( FileNotFoundException e ){
					e.printStackTrace();
				}catch( IOException e ){
					e.printStackTrace();
				}
			}
			cursor.close();
			return outputFileName;
		}
		
		/**
		 * Four integer fields per line, id, list id, mountain id and position, in
		 * createMylistCollectionMountain order; no quoting is needed.
		 */
		private String exportMylistCollectionMountain(){
			
			String 				outputFileName = null;

			Cursor cursor = databaseHelper.getReadableDatabase().query(
					MylistCollectionMountainColumns.TABLE_NAME, null, null, null, null, null, null );
			
			String 				tmpString = new String();
			
			int count = cursor.getCount();
			if( count > 0 ){
				try{
					String 	str = null;

					outputFileName = mContext.getFilesDir() +"/"+ MylistCollectionMountainColumns.TABLE_NAME + ".csv";

					File file = new File( outputFileName );
					if(file.exists()){
						file.delete();
					}

					FileOutputStream outputStream = new FileOutputStream(file);
					
					while( cursor.moveToNext() ){
						str = String.valueOf(cursor.getInt(0)) + ",";
						str += String.valueOf(cursor.getInt(1));	str += ",";
						str += String.valueOf(cursor.getInt(2));	str += ",";
						str += String.valueOf(cursor.getInt(3));

						tmpString = str + "\n";
						outputStream.write( tmpString.getBytes() );
					}
					outputStream.close();
				}catch( FileNotFoundException e ){
					e.printStackTrace();
				}catch( IOException e ){
					e.printStackTrace();
				}
			}
			cursor.close();
			
			return outputFileName;
		}


		/**
		 * Both text fields are quoted. Because the whole line passes through the replacement
		 * below, a line break in the track name is replaced as well as one in the memo.
		 */
		private String exportMemo(){

			String 				outputFileName = null;

			Cursor cursor = databaseHelper.getReadableDatabase().query(
					MemoColumns.TABLE_NAME, null, null, null, null, null, null );

			String 				tmpString = new String();

			int count = cursor.getCount();
			if( count > 0 ){
				try{
					String 	str = null;

					outputFileName = mContext.getFilesDir() +"/"+ MemoColumns.TABLE_NAME + ".csv";

					File file = new File( outputFileName );
					if(file.exists()){
						file.delete();
					}

					FileOutputStream outputStream = new FileOutputStream(file);

					while( cursor.moveToNext() ){
						str = String.valueOf(cursor.getInt(0)) + ",";
						str += String.valueOf(cursor.getInt(1));	str += ",";
						str += CommonUtil.quoteCSV(cursor.getString(2));		str += ",";
						str += CommonUtil.quoteCSV(cursor.getString(3));

						// line breaks in the memo are replaced so each record stays on one line
						tmpString = str.replaceAll("\n",mContext.getString(R.string.original_indention)) + "\n";
						outputStream.write( tmpString.getBytes() );
					}
					outputStream.close();
				}catch( FileNotFoundException e ){
					e.printStackTrace();
				}catch( IOException e ){
					e.printStackTrace();
				}
			}
			cursor.close();
			return outputFileName;
		}

		/**
		 * Drops and recreates log before importing, so the restored rows replace all current logs
		 * and keep their exported ids. The update afterwards is needed because importTable binds
		 * an empty field as an empty string, not as the NULL the short insertLog stores.
		 */
		private void importLog(SQLiteDatabase db) {
			
			deleteLog(db);
			
			importTable(mContext, db, LogColumns.TABLE_NAME);

			ContentValues values = new ContentValues();
			values.putNull(LogColumns.COLUMN_GPX_NAME);
			db.update(LogColumns.TABLE_NAME, values, LogColumns.COLUMN_GPX_NAME + "=?", new String[]{""});
		}
		
		/**
		 * Drops and recreates traverse, then reloads it from traverse.csv; a missing file leaves
		 * the table empty.
		 */
		private void importTraverse(SQLiteDatabase db){
			
			deleteTraverse(db);
			
			importTable(mContext, db, TraverseColumns.TABLE_NAME);
		}
		
		/**
		 * Uses importMemoTable rather than importTable because exportMylistCollection replaced the
		 * memo's line breaks with the token.
		 */
		private void importMylistCollection(SQLiteDatabase db){

			deleteMylistCollection(db);
			
			importMemoTable(mContext, db, MylistCollectionColumns.TABLE_NAME);
		}
		
		/**
		 * Plain import, because exportMylistCollectionMountain writes only integers.
		 */
		private void importMylistCollectionMountain(SQLiteDatabase db){
			deleteMylistCollectionMountain(db);

			importTable(mContext, db, MylistCollectionMountainColumns.TABLE_NAME);
		}


		/**
		 * Clears memo, then restores it through importMemoTable so the exported line-break tokens
		 * become line breaks again.
		 */
		private void importMemo(SQLiteDatabase db){
			deleteMemo(db);

			importMemoTable(mContext, db, MemoColumns.TABLE_NAME);
		}

		/**
		 * Clearing by drop and create instead of DELETE also brings the table to createLog's
		 * current definition.
		 */
		private void deleteLog(SQLiteDatabase db){
			db.execSQL("drop table " + LogColumns.TABLE_NAME);
			createLog(db);
		}
		
		private void deleteTraverse(SQLiteDatabase db){
			db.execSQL("drop table " + TraverseColumns.TABLE_NAME);
			createTraverse(db);
		}
		
		/**
		 * Not part of restoreDatabase; only deleteDatabase clears history this way.
		 */
		private void deleteHistory(SQLiteDatabase db){
			db.execSQL("drop table " + HistoryColumns.TABLE_NAME);
			createHistory(db);
		}
		
		/**
		 * Drops and recreates the list table; its member rows are cleared separately by
		 * deleteMylistCollectionMountain.
		 */
		private void deleteMylistCollection(SQLiteDatabase db){
			db.execSQL("drop table " + MylistCollectionColumns.TABLE_NAME);
			createMylistCollection(db);
		}
		
		private void deleteMylistCollectionMountain(SQLiteDatabase db){
			db.execSQL("drop table " + MylistCollectionMountainColumns.TABLE_NAME);
			createMylistCollectionMountain(db);
		}

		private void deleteMemo(SQLiteDatabase db){
			db.execSQL("drop table " + MemoColumns.TABLE_NAME);
			createMemo(db);
		}

		/**
		 * With if not exists, this does nothing on a database that already has history and adds
		 * the table to one that lacks it.
		 */
		private void checkHistory(SQLiteDatabase db){
			
			db.execSQL("create table if not exists " + HistoryColumns.TABLE_NAME + "( " +
					HistoryColumns._ID 				+ " INTEGER PRIMARY KEY NOT NULL, " +
					HistoryColumns.COLUMN_MOUNTAIN_ID   + " INTEGER, " +
					HistoryColumns.COLUMN_DATE_TIME 	+ " LONG, " +
					HistoryColumns.COLUMN_TYPE 		+ " INTEGER" +
					");");
		}

	
		/**
		 * Left empty; with DB_VERSION at 1, schema additions go through the check and update
		 * methods called from outside the helper.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}		
	}	
	
	/**
	 * count(c._id) counts member rows and count(l.mountain_id) counts members with any log, since
	 * l holds each logged mountain once. Example: members A, B and C, with logs for A twice and B
	 * once: l holds A and B, the joined rows are A-A, B-B and C-NULL, so the counts are 3 and 2.
	 */
	public Collection getCollection(int collectonNum) {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT c." + CollectionColumns._ID + ", " +
					 "c."	+ CollectionColumns.COLUMN_NAME + ", " +
					 "c."	+ CollectionColumns.COLUMN_TYPE1 + ", " +
					 "c."	+ CollectionColumns.COLUMN_TYPE2 + ", " +
					 "c."	+ CollectionColumns.COLUMN_PUBLISHER + ", " +
					 "c."	+ CollectionColumns.COLUMN_AUTHOR + ", " +
					 "c."	+ CollectionColumns.COLUMN_ENGLISH + ", " +
					 "c."	+ CollectionColumns.COLUMN_WIKIPEDIA + ", " +
					 "c."	+ CollectionColumns.COLUMN_OFFICIAL + ", " +
					 "c."	+ CollectionColumns.COLUMN_AMAZON + ", " +
					 "count(c." + CollectionColumns._ID + "), " +
					 "count(l." + LogColumns.COLUMN_MOUNTAIN_ID +") " +

					 "FROM " + CollectionColumns.TABLE_NAME + " AS c " +

					 "INNER JOIN " + CollectionMountainColumns.TABLE_NAME + " AS cm " +
					 "ON c._id=cm.collection_id " +

					 "LEFT JOIN( SELECT " +
							"DISTINCT log.mountain_id " +
							"FROM " + LogColumns.TABLE_NAME +	") AS l " +
					 "ON cm." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID +"=" +
							 	"l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +

					 "WHERE c." + CollectionColumns._ID +"=? " +
					 "GROUP BY c." + CollectionColumns._ID + ";";
		
		Collection 	collection = null;

		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString(collectonNum)} );
		
		cursor.moveToFirst();
		
		// Returns null when no row comes back. A collection with no collection_mountain rows also
		// gives no row, because of the inner join.
		if(cursor.getCount() != 1){
			cursor.close();
			return null;
		}
		
		collection = new Collection(cursor.getInt(0));
		collection.setName(cursor.getString(1));
		// type1 is a TEXT column read with getInt; SQLite converts numeric text, and non-numeric
		// text reads as 0.
		collection.setType1(cursor.getInt(2));
		collection.setType2(cursor.getString(3));
		collection.setPublisher(cursor.getString(4));
		collection.setAuthor(cursor.getString(5));
		collection.setEnglish(cursor.getString(6));
		collection.setWikipedia(cursor.getString(7));
		collection.setOfficial(cursor.getString(8));
		collection.setAmazon(cursor.getString(9));
		collection.setMountainCount(cursor.getInt(10));
		collection.setReachSummitCount(cursor.getInt(11));

		cursor.close();
		return collection;
	}

	/**
	 * Returns collections whose type1 equals the tab's num, each with the same member and reached
	 * counts as getCollection. The tab whose id equals ALL_TAG_DB_ID returns every collection that
	 * has members.
	 */
	public List<Collection> getCollectionList(Tab tab) {

		int		collectionTypeNum = tab.getnum();
		List<Collection> 	collectionlist = new ArrayList<Collection>();
		Collection 	collection = null;

		if(ALL_TAG_DB_ID == tab.getId()){
			collectionlist =  getCollectionList();
			return collectionlist;
		}
		else {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();

			String sql = "SELECT c." + CollectionColumns._ID + ", " +
					"c." + CollectionColumns.COLUMN_NAME + ", " +
					"c." + CollectionColumns.COLUMN_TYPE1 + ", " +
					"c." + CollectionColumns.COLUMN_TYPE2 + ", " +
					"c." + CollectionColumns.COLUMN_PUBLISHER + ", " +
					"c." + CollectionColumns.COLUMN_AUTHOR + ", " +
					"c." + CollectionColumns.COLUMN_ENGLISH + ", " +
					"c." + CollectionColumns.COLUMN_WIKIPEDIA + ", " +
					"c." + CollectionColumns.COLUMN_OFFICIAL + ", " +
					"c." + CollectionColumns.COLUMN_AMAZON + ", " +
					"count(c." + CollectionColumns._ID + "), " +
					"count(l." + LogColumns.COLUMN_MOUNTAIN_ID + ") " +

					"FROM " + CollectionColumns.TABLE_NAME + " AS c " +

					"INNER JOIN " + CollectionMountainColumns.TABLE_NAME + " AS cm " +
					"ON c._id=cm.collection_id " +

					"LEFT JOIN( SELECT " +
					"DISTINCT log.mountain_id " +
					"FROM " + LogColumns.TABLE_NAME + ") AS l " +
					"ON cm." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=" +
					"l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +

					"WHERE c." + CollectionColumns.COLUMN_TYPE1 + "=? " +
					"GROUP BY c." + CollectionColumns._ID + ";";

			// The number is bound as a string and compared with the TEXT column type1, so the
			// match is textual: a stored 03 does not equal a bound 3.
			Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(collectionTypeNum)});

			while (cursor.moveToNext()) {
				collection = new Collection(cursor.getInt(0));
				collection.setName(cursor.getString(1));
				collection.setType1(cursor.getInt(2));
				collection.setType2(cursor.getString(3));
				collection.setPublisher(cursor.getString(4));
				collection.setAuthor(cursor.getString(5));
				collection.setEnglish(cursor.getString(6));
				collection.setWikipedia(cursor.getString(7));
				collection.setOfficial(cursor.getString(8));
				collection.setAmazon(cursor.getString(9));
				collection.setMountainCount(cursor.getInt(10));
				collection.setReachSummitCount(cursor.getInt(11));

				collectionlist.add(collection);
			}

			cursor.close();
			return collectionlist;
		}
	}

	/**
	 * Indexes 0 to 4 follow createTab. No ORDER BY is given, so callers get the tabs in whatever
	 * order SQLite returns them.
	 */
	public List<Tab> getTabList(){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		List<Tab>	tabList	= new ArrayList<Tab>();
		Tab		tab = null;
		String	sql = "SELECT * FROM tab;";

		Cursor cursor = db.rawQuery(sql, null);
		while( cursor.moveToNext() ){

			tab = new Tab(cursor.getInt(0));
			tab.setEn(cursor.getString(1));
			tab.setJa(cursor.getString(2));
			tab.setnum(cursor.getInt(3));
			tab.setUrl(cursor.getString(4));

			tabList.add(tab);
		}
		cursor.close();

		return tabList;
	}

	/**
	 * Same aggregation as getCollection without the WHERE clause, so only collections with at
	 * least one member row appear, one entry each.
	 */
	public List<Collection> getCollectionList() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT c." + CollectionColumns._ID + ", " +
					 "c."	+ CollectionColumns.COLUMN_NAME + ", " +
					 "c."	+ CollectionColumns.COLUMN_TYPE1 + ", " +
					 "c."	+ CollectionColumns.COLUMN_TYPE2 + ", " +
					 "c."	+ CollectionColumns.COLUMN_PUBLISHER + ", " +
					 "c."	+ CollectionColumns.COLUMN_AUTHOR + ", " +
					 "c."	+ CollectionColumns.COLUMN_ENGLISH + ", " +
					 "c."	+ CollectionColumns.COLUMN_WIKIPEDIA + ", " +
					 "c."	+ CollectionColumns.COLUMN_OFFICIAL + ", " +
					 "c."	+ CollectionColumns.COLUMN_AMAZON + ", " +
					 "count(c." + CollectionColumns._ID + "), " +
					 "count(l." + LogColumns.COLUMN_MOUNTAIN_ID +") " +

					 "FROM " + CollectionColumns.TABLE_NAME + " AS c " +

					 "INNER JOIN " + CollectionMountainColumns.TABLE_NAME + " AS cm " +
					 "ON c._id=cm.collection_id " +

					 "LEFT JOIN( SELECT " +
							"DISTINCT log.mountain_id " +
							"FROM " + LogColumns.TABLE_NAME +	") AS l " +
					 "ON cm." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID +"=" +
							 	"l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +

					 "GROUP BY c." + CollectionColumns._ID + ";";
		
		
		List<Collection>	collections = new ArrayList<Collection>();
		Collection 		collection = null;

		Cursor cursor = db.rawQuery( sql, null );
		
		while( cursor.moveToNext() ){

			collection = new Collection(cursor.getInt(0));
			collection.setName(cursor.getString(1));
			collection.setType1(cursor.getInt(2));
			collection.setType2(cursor.getString(3));
			collection.setPublisher(cursor.getString(4));
			collection.setAuthor(cursor.getString(5));
			collection.setEnglish(cursor.getString(6));
			collection.setWikipedia(cursor.getString(7));
			collection.setOfficial(cursor.getString(8));
			collection.setAmazon(cursor.getString(9));
			collection.setMountainCount(cursor.getInt(10));
			collection.setReachSummitCount(cursor.getInt(11));
			
			collections.add(collection);
		}

		cursor.close();		
		return collections;
	}

	/**
	 * Returns the collections whose member list contains the given mountain. GROUP BY c._id gives
	 * one entry per collection even if the mountain is listed in it more than once. The counts are
	 * not selected, so mountain and reach counts are not set on these objects.
	 */
	public List<Collection>getIncludedCollection(int mountainNum){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT c." + CollectionColumns._ID + ", " +
				 "c."	+ CollectionColumns.COLUMN_NAME + ", " +
				 "c."	+ CollectionColumns.COLUMN_TYPE1 + ", " +
				 "c."	+ CollectionColumns.COLUMN_TYPE2 + ", " +
				 "c."	+ CollectionColumns.COLUMN_PUBLISHER + ", " +
				 "c."	+ CollectionColumns.COLUMN_AUTHOR + ", " +
				 "c."	+ CollectionColumns.COLUMN_ENGLISH + ", " +
				 "c."	+ CollectionColumns.COLUMN_WIKIPEDIA + ", " +
				 "c."	+ CollectionColumns.COLUMN_OFFICIAL + ", " +
				 "c."	+ CollectionColumns.COLUMN_AMAZON + " " +
				 
				 "FROM " + CollectionColumns.TABLE_NAME + " AS c " +
				 
				 "INNER JOIN " + CollectionMountainColumns.TABLE_NAME + " AS cm " + 
				 "ON c._id=cm.collection_id " +
				 
				 "LEFT JOIN( SELECT " +
						"DISTINCT log.mountain_id " +
						"FROM " + LogColumns.TABLE_NAME +	") AS l " +
				 "ON cm." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID +"=" + 
						 	"l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +
						 	
				 "WHERE cm." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=? " +				 
				 "GROUP BY c." + CollectionColumns._ID + ";";
		
		List<Collection>	collections = new ArrayList<Collection>();
		Collection 		collection = null;

		Cursor cursor = db.rawQuery( sql, new String[]{ Integer.toString( mountainNum ) } );
		
		while( cursor.moveToNext() ){

			collection = new Collection(cursor.getInt(0));
			collection.setName(cursor.getString(1));
			collection.setType1(cursor.getInt(2));
			collection.setType2(cursor.getString(3));
			collection.setPublisher(cursor.getString(4));
			collection.setAuthor(cursor.getString(5));
			collection.setEnglish(cursor.getString(6));
			collection.setWikipedia(cursor.getString(7));
			collection.setOfficial(cursor.getString(8));
			collection.setAmazon(cursor.getString(9));

			collections.add(collection);
		}

		cursor.close();
		return collections;
	}

	/**
	 * Counts every collection row, including those without members that getCollectionList() leaves
	 * out.
	 */
	public int getCollectionCount() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		int		selectedNum = 0;
		
		String 	sql = "SELECT count(*) FROM " + CollectionColumns.TABLE_NAME + ";";

		Cursor cursor = db.rawQuery( sql, null );

		cursor.moveToFirst();
		selectedNum = cursor.getInt(0);

		cursor.close();
		return selectedNum;		
	}

	/**
	 * Number of member rows in one personal list. getMountainList_mycollection uses it to skip the
	 * query for an empty list, and insertMylistCollectionMountain uses it as the next position.
	 */
	public long getMylistMountainCount(int mylistCollectionNum){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String[] args = {Integer.toString(mylistCollectionNum)};

		return DatabaseUtils.queryNumEntries(db, MylistCollectionMountainColumns.TABLE_NAME,
				MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID + "=?", args);
	}
	
	/**
	 * count(l.mountain_id) counts log rows, not distinct days: a mountain logged on three climbs
	 * reads 3. One with no logs still yields a single joined row whose NULL count skips, so it
	 * reads 0.
	 */
	public Mountain getMountain(int mountainId) {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT m.*, count(l." + LogColumns.COLUMN_MOUNTAIN_ID + ") " +
					 
				"FROM " + MountainColumns.TABLE_NAME + " AS m " +
						 	
					 "LEFT JOIN " + LogColumns.TABLE_NAME + " AS l " +
				 	 "ON m._id" +"=" +
				 	 "l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +
					 
					 "WHERE m." + MountainColumns._ID + "=? " +				 
					 "GROUP BY m." + MountainColumns._ID + ";";	
		
		Mountain mountain = null;

		Cursor cursor = db.rawQuery( sql, new String[]{ Integer.toString( mountainId ) } );
		
		cursor.moveToFirst();
		
		// GROUP BY m._id gives at most one row, so any other count means the id is absent and null
		// is returned.
		if(cursor.getCount() != 1){
			cursor.close();
			return null;
		}
		
		mountain = new Mountain(cursor.getInt(0));
		mountain.setName1(cursor.getString(1));
		mountain.setRuby1(cursor.getString(2));
		mountain.setName2(cursor.getString(3));
		mountain.setRuby2(cursor.getString(4));
		mountain.setEnglish(cursor.getString(5));
		mountain.setLatitude(cursor.getDouble(6));
		mountain.setLongitude(cursor.getDouble(7));
		mountain.setAltitude(cursor.getInt(8));
		mountain.setAddress(cursor.getString(9));
		mountain.setYamareco(cursor.getString(10));
		mountain.setWeather(cursor.getString(11));
		mountain.setVolcano(cursor.getString(12));
		mountain.setOfficial(cursor.getString(13));
		mountain.setReachSummitCount(cursor.getInt(14));

		cursor.close();
		return mountain;
	}
	
	/**
	 * The subquery narrows collection_mountain to one collection before the join, so each row
	 * carries that collection's information text as index 15 and the rows come out sorted by its
	 * collection_num.
	 */
	public List<Mountain> getMountainList(int collectionNum) {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT m.*, count(l." + LogColumns.COLUMN_MOUNTAIN_ID + "), " +
						"cm." + CollectionMountainColumns.COLUMN_INFORMATION + " " +
				
					 "FROM( SELECT "+
						 		"collection_mountain." + CollectionMountainColumns.COLUMN_COLLECTION_NUM + ", " +
						 		"collection_mountain." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID + ", " +
						 		"collection_mountain." + CollectionMountainColumns.COLUMN_INFORMATION + " " +					 			
					 				"FROM " + CollectionMountainColumns.TABLE_NAME + " " +
					 				"WHERE " + CollectionMountainColumns.TABLE_NAME + "." + CollectionMountainColumns.COLUMN_COLLECTION_ID + "=?) " +
					 		"AS cm " +
						 			
					 "INNER JOIN " + MountainColumns.TABLE_NAME + " AS m " +
					 "ON cm." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=" +
					 	 "m._id " +
					
					 
					 "LEFT JOIN " + LogColumns.TABLE_NAME + " AS l " +
				 	 "ON m._id" +"=" +
				 	 "l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +
					 
					 "GROUP BY m." + MountainColumns._ID + " " +
					 "ORDER BY cm." + CollectionMountainColumns.COLUMN_COLLECTION_NUM + ";";
		
		List<Mountain>	mountains = new ArrayList<Mountain>();
		Mountain 		mountain = null;

		Cursor cursor = db.rawQuery( sql, new String[]{ Integer.toString( collectionNum ) } );
		
		while( cursor.moveToNext() ){

			mountain = new Mountain(cursor.getInt(0));
			mountain.setName1(cursor.getString(1));
			mountain.setRuby1(cursor.getString(2));
			mountain.setName2(cursor.getString(3));
			mountain.setRuby2(cursor.getString(4));
			mountain.setEnglish(cursor.getString(5));
			mountain.setLatitude(cursor.getDouble(6));
			mountain.setLongitude(cursor.getDouble(7));
			mountain.setAltitude(cursor.getInt(8));
			mountain.setAddress(cursor.getString(9));
			mountain.setYamareco(cursor.getString(10));
			mountain.setWeather(cursor.getString(11));
			mountain.setVolcano(cursor.getString(12));
			mountain.setOfficial(cursor.getString(13));
			mountain.setReachSummitCount(cursor.getInt(14));
			mountain.setInfo(cursor.getString(15));

			mountains.add( mountain );
		}
		
		cursor.close();
		return mountains;	
	}

	/**
	 * Same mountain columns and log count as getMountainList(int), for a personal list and without
	 * the info column. The subquery reads mylist_collection_mountain through
	 * CollectionMountainColumns constants, so it relies on those names being the same strings as
	 * the MylistCollectionMountainColumns ones.
	 */
	public List<Mountain> getMountainList_mycollection(int collectionNum) {

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql;
        // An empty list returns a new empty ArrayList without running the join query.
        if(getMylistMountainCount(collectionNum) > 0){
            sql = "SELECT m.*, count(l." + LogColumns.COLUMN_MOUNTAIN_ID + ") "+
                    "FROM( SELECT "+
                    "mylist_collection_mountain." + CollectionMountainColumns.COLUMN_COLLECTION_NUM + ", " +
                    "mylist_collection_mountain." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID + " " +
                    "FROM " + MylistCollectionMountainColumns.TABLE_NAME + " " +
                    "WHERE " + MylistCollectionMountainColumns.TABLE_NAME + "." + MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID + "=?) " +
                    "AS cm " +
                    "INNER JOIN " + MountainColumns.TABLE_NAME + " AS m " +
                    "ON cm." + MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=" +
                    "m._id " +
                    "LEFT JOIN " + LogColumns.TABLE_NAME + " AS l " +
                    "ON m._id" +"=" +
                    "l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +
                    "GROUP BY m." + MountainColumns._ID + " " +
                    "ORDER BY cm." + MylistCollectionMountainColumns.COLUMN_COLLECTION_NUM + ";";

        }else{
            List<Mountain>	mountains = new ArrayList<Mountain>();
            return mountains;
        }


		List<Mountain> mountains = new ArrayList<Mountain>();
		Mountain mountain = null;

		Cursor cursor = db.rawQuery( sql, new String[]{ Integer.toString( collectionNum ) } );

		while( cursor.moveToNext() ){

			mountain = new Mountain(cursor.getInt(0));
			mountain.setName1(cursor.getString(1));
			mountain.setRuby1(cursor.getString(2));
			mountain.setName2(cursor.getString(3));
			mountain.setRuby2(cursor.getString(4));
			mountain.setEnglish(cursor.getString(5));
			mountain.setLatitude(cursor.getDouble(6));
			mountain.setLongitude(cursor.getDouble(7));
			mountain.setAltitude(cursor.getInt(8));
			mountain.setAddress(cursor.getString(9));
			mountain.setYamareco(cursor.getString(10));
			mountain.setWeather(cursor.getString(11));
			mountain.setVolcano(cursor.getString(12));
			mountain.setOfficial(cursor.getString(13));
			mountain.setReachSummitCount(cursor.getInt(14));

			mountains.add( mountain );
		}

		cursor.close();
		return mountains;
	}


	/**
	 * Returns only mountains that appear in at least one collection, once each, ordered by id; the
	 * inner join with collection_mountain drops every other mountain.
	 */
	public List<Mountain> getMountainList() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT m.*, count(l." + LogColumns.COLUMN_MOUNTAIN_ID + ") " +
				
					 "FROM( SELECT "+
						 		"collection_mountain." + CollectionMountainColumns.COLUMN_COLLECTION_NUM + ", " +
						 		"collection_mountain." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID + " " +					 			
					 				"FROM " + CollectionMountainColumns.TABLE_NAME + " " +
					 		") AS cm " +
						 			
					 "INNER JOIN " + MountainColumns.TABLE_NAME + " AS m " +
					 "ON cm." + CollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=" +
					 	 "m._id " +
					
					 
					 "LEFT JOIN " + LogColumns.TABLE_NAME + " AS l " +
				 	 "ON m._id" +"=" +
				 	 "l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +
					 
					 "GROUP BY m." + MountainColumns._ID + " " +
					 "ORDER BY m." + MountainColumns._ID + ";";	
		
		List<Mountain>	mountains = new ArrayList<Mountain>();
		Mountain 		mountain = null;

		Cursor cursor = db.rawQuery( sql, null );
		
		while( cursor.moveToNext() ){

			mountain = new Mountain(cursor.getInt(0));
			mountain.setName1(cursor.getString(1));
			mountain.setRuby1(cursor.getString(2));
			mountain.setName2(cursor.getString(3));
			mountain.setRuby2(cursor.getString(4));
			mountain.setEnglish(cursor.getString(5));
			mountain.setLatitude(cursor.getDouble(6));
			mountain.setLongitude(cursor.getDouble(7));
			mountain.setAltitude(cursor.getInt(8));
			mountain.setAddress(cursor.getString(9));
			mountain.setYamareco(cursor.getString(10));
			mountain.setWeather(cursor.getString(11));
			mountain.setVolcano(cursor.getString(12));
			mountain.setOfficial(cursor.getString(13));
			mountain.setReachSummitCount(cursor.getInt(14));

			mountains.add( mountain );
		}
		
		cursor.close();
		return mountains;		
	}
	
	/**
	 * Every mountain row, whether or not a collection lists it, each with its log count; no ORDER
	 * BY is given.
	 */
	public List<Mountain> getMountainAll() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT m.*, count(l." + LogColumns.COLUMN_MOUNTAIN_ID + ") " +

					 "FROM " + MountainColumns.TABLE_NAME + " AS m " +
						 	
						 "LEFT JOIN " + LogColumns.TABLE_NAME + " AS l " +
					 	 "ON m._id" +"=" +
					 	 "l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +
				
					 "GROUP BY m." + MountainColumns._ID + ";";

		List<Mountain>	mountains = new ArrayList<Mountain>();
		Mountain 		mountain = null;

		Cursor cursor = db.rawQuery( sql, null );
		
		while( cursor.moveToNext() ){

			mountain = new Mountain(cursor.getInt(0));
			mountain.setName1(cursor.getString(1));
			mountain.setRuby1(cursor.getString(2));
			mountain.setName2(cursor.getString(3));
			mountain.setRuby2(cursor.getString(4));
			mountain.setEnglish(cursor.getString(5));
			mountain.setLatitude(cursor.getDouble(6));
			mountain.setLongitude(cursor.getDouble(7));
			mountain.setAltitude(cursor.getInt(8));
			mountain.setAddress(cursor.getString(9));
			mountain.setYamareco(cursor.getString(10));
			mountain.setWeather(cursor.getString(11));
			mountain.setVolcano(cursor.getString(12));
			mountain.setOfficial(cursor.getString(13));
			mountain.setReachSummitCount(cursor.getInt(14));

			mountains.add( mountain );
		}
		
		cursor.close();
		return mountains;
	}
	
	/**
	 * Despite its two parameters, this does not page from the start: it takes the highest mountain
	 * id and returns the rows whose ids lie between that id minus (amount - from) and that id,
	 * inclusive.
	 */
	public List<Mountain> getMountainList(int from, int amount) {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT MAX(" + MountainColumns.TABLE_NAME + "." + MountainColumns._ID + ") " +
					 "FROM " + MountainColumns.TABLE_NAME + ";";

		String[] selectionArgs = new String[2];
		
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		// On an empty table MAX returns NULL, which getInt reads as 0.
		int id = cursor.getInt(0);
		
		// Example: highest id 500, from 10, amount 30 gives 500 - 20 = 480, so the query asks for
		// ids 480 to 500, up to 21 rows.
		selectionArgs[0] = Integer.toString(id - (amount - from));
		selectionArgs[1] = Integer.toString(id);

		sql = "SELECT m.* " +

			  "FROM " + MountainColumns.TABLE_NAME + " AS m " +
					 		
			  "WHERE m." + MountainColumns._ID + " BETWEEN ? AND ? " +
			  
			  "ORDER BY m._id;";

		List<Mountain>	mountains = new ArrayList<Mountain>();
		Mountain 		mountain = null;

		cursor.close();
		cursor = db.rawQuery( sql, selectionArgs );
		
		while( cursor.moveToNext() ){

			mountain = new Mountain(cursor.getInt(0));
			mountain.setName1(cursor.getString(1));
			mountain.setRuby1(cursor.getString(2));
			mountain.setName2(cursor.getString(3));
			mountain.setRuby2(cursor.getString(4));
			mountain.setEnglish(cursor.getString(5));
			mountain.setLatitude(cursor.getDouble(6));
			mountain.setLongitude(cursor.getDouble(7));
			mountain.setAltitude(cursor.getInt(8));
			mountain.setAddress(cursor.getString(9));
			mountain.setYamareco(cursor.getString(10));
			mountain.setWeather(cursor.getString(11));
			mountain.setVolcano(cursor.getString(12));
			mountain.setOfficial(cursor.getString(13));
			// Set to 0 because this query does not join log.
			mountain.setReachSummitCount(0);

			mountains.add( mountain );
		}
		
		cursor.close();
		return mountains;
	}	
		
	
	/**
	 * Runs one LIKE search per word over both names, both readings, the English name and the
	 * address, each word matched against all six columns.
	 */
	public List<Mountain> getMountainList(String words[]){
		
		List<Mountain>	mountains = new ArrayList<Mountain>();

		for(String word: words){

			List<Mountain>	mList = new ArrayList<Mountain>();
			Mountain 		mountain = null;
			
			SQLiteDatabase db = databaseHelper.getReadableDatabase();

			String sql = "SELECT m.*, count(l." + LogColumns.COLUMN_MOUNTAIN_ID + ") " +

					 "FROM " + MountainColumns.TABLE_NAME + " AS m " +
						 	
						 "LEFT JOIN " + LogColumns.TABLE_NAME + " AS l " +
					 	 "ON m._id" +"=" +
					 	 "l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +				 
					 
					 "WHERE m." + MountainColumns.COLUMN_NAME1 + " LIKE ? OR " +
					 	   "m." + MountainColumns.COLUMN_NAME2 + " LIKE ? OR " +
					 	   "m." + MountainColumns.COLUMN_RUBY1 + " LIKE ? OR " +
					 	   "m." + MountainColumns.COLUMN_RUBY2 + " LIKE ? OR " +
					 	   "m." + MountainColumns.COLUMN_ENGLISH + " LIKE ? OR " +
					 	   "m." + MountainColumns.COLUMN_ADDRESS + " LIKE ? " +
					 	   
					 "GROUP BY m." + MountainColumns._ID + ";";	
			
			String[] selectionArgs = new String[6];

			for(int i = 0; i < 6; i++){
				// The word is wrapped in % for a substring match. A % or _ inside the word also
				// acts as a LIKE wildcard, and SQLite's LIKE ignores case only for ASCII letters.
				selectionArgs[i] = new String("%"+word+"%");
			}
			
			Cursor cursor = db.rawQuery( sql, selectionArgs );
			
			while( cursor.moveToNext() ){

				mountain = new Mountain(cursor.getInt(0));
				mountain.setName1(cursor.getString(1));
				mountain.setRuby1(cursor.getString(2));
				mountain.setName2(cursor.getString(3));
				mountain.setRuby2(cursor.getString(4));
				mountain.setEnglish(cursor.getString(5));
				mountain.setLatitude(cursor.getDouble(6));
				mountain.setLongitude(cursor.getDouble(7));
				mountain.setAltitude(cursor.getInt(8));
				mountain.setAddress(cursor.getString(9));
				mountain.setYamareco(cursor.getString(10));
				mountain.setWeather(cursor.getString(11));
				mountain.setVolcano(cursor.getString(12));
				mountain.setOfficial(cursor.getString(13));
				mountain.setReachSummitCount(cursor.getInt(14));

				mList.add(mountain);
			}

			cursor.close();
			// Results are appended word by word without merging, so a mountain that matches two
			// words appears twice.
			mountains.addAll(mList);
		}
		
		return mountains;
	}
	
	
	/**
	 * Counts every mountain row, including those in no collection.
	 */
	public int getMountainCount() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		int		selectedNum = 0;
		
		String 	sql = "SELECT count(*) FROM " + MountainColumns.TABLE_NAME + ";";

		Cursor cursor = db.rawQuery( sql, null );

		cursor.moveToFirst();
		selectedNum = cursor.getInt(0);

		cursor.close();
		return selectedNum;		
	}

	/**
	 * The inner join with the grouped log subquery keeps only mountains that have at least one
	 * log. reach_count is their number of log rows, read as index 14 like the log count in the
	 * other mountain queries.
	 */
	public List<Mountain> getReachSummitMountainList(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String	sql =
				"SELECT m.*, l.reach_count " +
						
				"FROM " + MountainColumns.TABLE_NAME + " AS m " +
						
				"INNER JOIN ( SELECT log.mountain_id, count(log.mountain_id) AS reach_count " +
				"FROM " + LogColumns.TABLE_NAME + " " +
				"GROUP BY log.mountain_id ) AS l " +
						
				"ON m._id=l.mountain_id;";

		List<Mountain>	mountains = new ArrayList<Mountain>();
		Mountain 		mountain = null;

		Cursor cursor = db.rawQuery( sql, null );
		
		while( cursor.moveToNext() ){

			mountain = new Mountain(cursor.getInt(0));
			mountain.setName1(cursor.getString(1));
			mountain.setRuby1(cursor.getString(2));
			mountain.setName2(cursor.getString(3));
			mountain.setRuby2(cursor.getString(4));
			mountain.setEnglish(cursor.getString(5));
			mountain.setLatitude(cursor.getDouble(6));
			mountain.setLongitude(cursor.getDouble(7));
			mountain.setAltitude(cursor.getInt(8));
			mountain.setAddress(cursor.getString(9));
			mountain.setYamareco(cursor.getString(10));
			mountain.setWeather(cursor.getString(11));
			mountain.setVolcano(cursor.getString(12));
			mountain.setOfficial(cursor.getString(13));
			mountain.setReachSummitCount(cursor.getInt(14));

			mountains.add( mountain );
		}

		cursor.close();
		return mountains;
	}


	/**
	 * Every mesh row whose code equals the argument, in id, code, name order; no match gives an
	 * empty list.
	 */
	public List<Mesh> getMeshList(int code){

		List<Mesh>	mesh = new ArrayList<Mesh>();
		Mesh 		tmpMesh = null;
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = "SELECT * " +
					 "FROM " + MeshColumns.TABLE_NAME + " AS m " +
					 "WHERE m." + MeshColumns.COLUMN_CODE + "=?;";


		Cursor cursor = db.rawQuery( sql, new String[]{ Integer.toString( code ) } );
		while ( cursor.moveToNext() ){

			tmpMesh = new Mesh(cursor.getInt(0));
			tmpMesh.setCode( cursor.getInt(1) );
			tmpMesh.setName( cursor.getString(2) );

			mesh.add(tmpMesh);
		}

		cursor.close();
		return mesh;
	}

	/**
	 * Looks up the mountain's first trailhead_link row. A group of 0 lists trailheads linked to
	 * the mountain itself, and any other group is used as a mountain id. Example: mountain 12 with
	 * group 40 returns the trailheads linked to mountain 40; a mountain with no link row gets an
	 * empty list.
	 */
	public List<Trailhead>  getTrailheadList(Mountain mountain){
		List<Trailhead>	trailheads = new ArrayList<Trailhead>();

		TrailheadLink trailheadLink = getTrailheadLink(mountain.getId());


		if(trailheadLink != null){
			if(trailheadLink.getMountainGroup() == 0){
				return getTrailheads(mountain.getId());
			}
			else{
				return getTrailheads(trailheadLink.getMountainGroup());
			}
		}
		return trailheads;
	}

	public List<Trailhead> getTrailheadList(){
		List<Trailhead>	trailheads = new ArrayList<Trailhead>();
		Trailhead 		trailhead = null;

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		// The inner join to mountain after the left join drops trailheads with no link row. A
		// trailhead linked to several mountains appears once per link, each time with that
		// mountain's name1 as index 19.
		String sql = "SELECT t.* ,m.name1 FROM trailhead AS t LEFT JOIN trailhead_link AS tl ON t._id = tl.trailhead_id "+
				"INNER JOIN mountain AS m ON tl.mountain_id = m._id;";

		Cursor cursor = db.rawQuery( sql, null );

		while( cursor.moveToNext() ){

			trailhead = new Trailhead(cursor.getInt(0));
			trailhead.setName1(cursor.getString(1));
			trailhead.setRuby1(cursor.getString(2));
			trailhead.setName2(cursor.getString(3));
			trailhead.setRuby2(cursor.getString(4));
			trailhead.setEnglish(cursor.getString(5));
			trailhead.setLatitude(cursor.getDouble(6));
			trailhead.setLongitude(cursor.getDouble(7));
			trailhead.setAltitude(cursor.getInt(8));
			trailhead.setAddress(cursor.getString(9));
			trailhead.setYamakei(cursor.getString(10));
			trailhead.setRegistration(cursor.getInt(11));
			trailhead.setParking(cursor.getInt(12));
			trailhead.setRestroom(cursor.getInt(13));
			trailhead.setWater(cursor.getInt(14));
			trailhead.setBusstop(cursor.getInt(15));
			trailhead.setBusstop_name(cursor.getString(16));
			trailhead.setBus_name(cursor.getString(17));
			trailhead.setRemarks(cursor.getString(18));
			trailhead.setMountainname(cursor.getString(19));


			trailheads.add( trailhead );
		}

		cursor.close();
		return trailheads;
	}



	private List<Trailhead> getTrailheads(int mountainId){
		
		List<Trailhead>	trailheads = new ArrayList<Trailhead>();
		Trailhead 		trailhead = null;
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		

		// SQLite matches aliases without regard to case, so TL and tl name the same table.
		String sql = "SELECT t.* ,m.name1 FROM trailhead AS t LEFT JOIN trailhead_link AS TL ON t._id = tl.trailhead_id "+
				"INNER JOIN mountain AS m ON tl.mountain_id = m._id "+
				"WHERE tl.mountain_id=?;";

		Cursor cursor = db.rawQuery( sql, new String[]{ Integer.toString( mountainId ) } );
		while ( cursor.moveToNext() ){

			trailhead = new Trailhead(cursor.getInt(0));
			trailhead.setName1(cursor.getString(1));
			trailhead.setRuby1(cursor.getString(2));
			trailhead.setName2(cursor.getString(3));
			trailhead.setRuby2(cursor.getString(4));
			trailhead.setEnglish(cursor.getString(5));
			trailhead.setLatitude(cursor.getDouble(6));
			trailhead.setLongitude(cursor.getDouble(7));
			trailhead.setAltitude(cursor.getInt(8));
			trailhead.setAddress(cursor.getString(9));
			trailhead.setYamakei(cursor.getString(10));
			trailhead.setRegistration(cursor.getInt(11));
			trailhead.setParking(cursor.getInt(12));
			trailhead.setRestroom(cursor.getInt(13));
			trailhead.setWater(cursor.getInt(14));
			trailhead.setBusstop(cursor.getInt(15));
			trailhead.setBusstop_name(cursor.getString(16));
			trailhead.setBus_name(cursor.getString(17));
			trailhead.setRemarks(cursor.getString(18));
			trailhead.setMountainname(cursor.getString(19));


			trailheads.add( trailhead );
		}

		cursor.close();
		return trailheads;
	}

	/**
	 * Needs exactly one joined row: a trailhead with no link row, or with more than one, returns
	 * null just as an unknown id does.
	 */
	public Trailhead getTrailhead(int trailheadId){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT t.* ,m.name1 FROM trailhead AS t LEFT JOIN trailhead_link AS tl ON t._id = tl.trailhead_id "+
				"INNER JOIN mountain AS m ON tl.mountain_id = m._id "+
				"WHERE t._id=?;";

		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString( trailheadId )} );

		cursor.moveToFirst();

		if(cursor.getCount() != 1){
			cursor.close();
			return null;
		}

		Trailhead trailhead = new Trailhead(cursor.getInt(0));
		trailhead.setName1(cursor.getString(1));
		trailhead.setRuby1(cursor.getString(2));
		trailhead.setName2(cursor.getString(3));
		trailhead.setRuby2(cursor.getString(4));
		trailhead.setEnglish(cursor.getString(5));
		trailhead.setLatitude(cursor.getDouble(6));
		trailhead.setLongitude(cursor.getDouble(7));
		trailhead.setAltitude(cursor.getInt(8));
		trailhead.setAddress(cursor.getString(9));
		trailhead.setYamakei(cursor.getString(10));
		trailhead.setRegistration(cursor.getInt(11));
		trailhead.setParking(cursor.getInt(12));
		trailhead.setRestroom(cursor.getInt(13));
		trailhead.setWater(cursor.getInt(14));
		trailhead.setBusstop(cursor.getInt(15));
		trailhead.setBusstop_name(cursor.getString(16));
		trailhead.setBus_name(cursor.getString(17));
		trailhead.setRemarks(cursor.getString(18));
		trailhead.setMountainname(cursor.getString(19));

		cursor.close();

		return trailhead;
	}

	/**
	 * Only the first matching link row is used, so a mountain with several link rows gets its
	 * mountain group from whichever row SQLite returns first.
	 */
	private TrailheadLink getTrailheadLink(int mountainId){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT tl.* FROM " + TrailheadLinkColumns.TABLE_NAME + " AS tl WHERE tl.mountain_id=?;";

		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString( mountainId )} );

		cursor.moveToFirst();

		if(cursor.getCount() == 0){
			cursor.close();
			return null;
		}

		TrailheadLink trailheadLink = new TrailheadLink(cursor.getInt(0));
		trailheadLink.setMountainId(cursor.getInt(1));
		trailheadLink.setTrailheadId(cursor.getInt(2));
		trailheadLink.setMountainGroup(cursor.getInt(3));

		cursor.close();

		return trailheadLink;
	}

	/**
	 * Every point of interest, with setters fed indexes 0 to 24 in createPoi order.
	 */
	public List<Poi> getPoiList(){
		List<Poi>	pois = new ArrayList<Poi>();
		Poi 		poi = null;

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT p.* FROM poi AS p;";

		Cursor cursor = db.rawQuery( sql, null );

		while( cursor.moveToNext() ){

			poi = new Poi(cursor.getInt(0));
			poi.setName(cursor.getString(1));
			poi.setRuby(cursor.getString(2));
			poi.setEnglish(cursor.getString(3));
			poi.setLatitude(cursor.getDouble(4));
			poi.setLongitude(cursor.getDouble(5));
			poi.setAltitude(cursor.getInt(6));

			poi.setType(cursor.getInt(7));
			poi.setState(cursor.getInt(8));
			poi.setCapacity(cursor.getInt(9));
			poi.setTent(cursor.getInt(10));
			poi.setWater(cursor.getInt(11));
			poi.setSpa(cursor.getInt(12));
			poi.setRestroom(cursor.getInt(13));

			poi.setFood(cursor.getInt(14));
			poi.setReserved(cursor.getInt(15));
			poi.setPrivate_room(cursor.getInt(16));
			poi.setPicture(cursor.getString(17));
			poi.setUrl(cursor.getString(18));
			poi.setYamagoya_info(cursor.getString(19));
			poi.setYamagoya_web(cursor.getString(20));

			poi.setArea_id(cursor.getInt(21));
			poi.setArea_name(cursor.getString(22));
			poi.setLocation_name(cursor.getString(23));
			poi.setRemark(cursor.getString(24));

			pois.add(poi);
		}

		cursor.close();
		return pois;
	}

	/**
	 * BETWEEN includes both ends, so a point at exactly lat_max is returned. The bounds are
	 * unboxed by Double.toString, so a null bound throws NullPointerException.
	 */
	public List<Poi> getPoiList(Double lat_min, Double lat_max, Double lon_min, Double lon_max){
		List<Poi>	pois = new ArrayList<Poi>();
		Poi 		poi = null;

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT p.* FROM poi AS p WHERE (p.latitude BETWEEN ? AND ?) AND (p.longitude BETWEEN ? AND ?);";

		String[] selectionArgs = new String[4];

		// The bounds are bound as strings; because latitude and longitude have REAL affinity,
		// SQLite converts the text to numbers before comparing.
		selectionArgs[0] = Double.toString(lat_min);
		selectionArgs[1] = Double.toString(lat_max);
		selectionArgs[2] = Double.toString(lon_min);
		selectionArgs[3] = Double.toString(lon_max);

		Cursor cursor = db.rawQuery(sql, selectionArgs);

		while( cursor.moveToNext() ){
			poi = new Poi(cursor.getInt(0));
			poi.setName(cursor.getString(1));
			poi.setRuby(cursor.getString(2));
			poi.setEnglish(cursor.getString(3));
			poi.setLatitude(cursor.getDouble(4));
			poi.setLongitude(cursor.getDouble(5));
			poi.setAltitude(cursor.getInt(6));

			poi.setType(cursor.getInt(7));
			poi.setState(cursor.getInt(8));
			poi.setCapacity(cursor.getInt(9));
			poi.setTent(cursor.getInt(10));
			poi.setWater(cursor.getInt(11));
			poi.setSpa(cursor.getInt(12));
			poi.setRestroom(cursor.getInt(13));

			poi.setFood(cursor.getInt(14));
			poi.setReserved(cursor.getInt(15));
			poi.setPrivate_room(cursor.getInt(16));
			poi.setPicture(cursor.getString(17));
			poi.setUrl(cursor.getString(18));
			poi.setYamagoya_info(cursor.getString(19));
			poi.setYamagoya_web(cursor.getString(20));

			poi.setArea_id(cursor.getInt(21));
			poi.setArea_name(cursor.getString(22));
			poi.setLocation_name(cursor.getString(23));
			poi.setRemark(cursor.getString(24));

			pois.add( poi );
		}

		cursor.close();
		return pois;
	}

	/**
	 * Returns null unless exactly one row has this id.
	 */
	public Poi getPoi(int poiId){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT p.* FROM poi AS p WHERE p._id=?;";

		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString( poiId )} );

		cursor.moveToFirst();

		if(cursor.getCount() != 1){
			cursor.close();
			return null;
		}

		Poi poi = new Poi(cursor.getInt(0));
		poi.setName(cursor.getString(1));
		poi.setRuby(cursor.getString(2));
		poi.setEnglish(cursor.getString(3));
		poi.setLatitude(cursor.getDouble(4));
		poi.setLongitude(cursor.getDouble(5));
		poi.setAltitude(cursor.getInt(6));

		poi.setType(cursor.getInt(7));
		poi.setState(cursor.getInt(8));
		poi.setCapacity(cursor.getInt(9));
		poi.setTent(cursor.getInt(10));
		poi.setWater(cursor.getInt(11));
		poi.setSpa(cursor.getInt(12));
		poi.setRestroom(cursor.getInt(13));

		poi.setFood(cursor.getInt(14));
		poi.setReserved(cursor.getInt(15));
		poi.setPrivate_room(cursor.getInt(16));
		poi.setPicture(cursor.getString(17));
		poi.setUrl(cursor.getString(18));
		poi.setYamagoya_info(cursor.getString(19));
		poi.setYamagoya_web(cursor.getString(20));

		poi.setArea_id(cursor.getInt(21));
		poi.setArea_name(cursor.getString(22));
		poi.setLocation_name(cursor.getString(23));
		poi.setRemark(cursor.getString(24));
		cursor.close();

		return poi;
	}


	/**
	 * For a log with no track data: start time, duration, distance and both elevations are 0 and
	 * the track name is NULL.
	 */
	public long insertLog(int mountainId, long dateTime, double latitude, double longitude, int logType){
		return insertLog(mountainId, dateTime, latitude, longitude, logType, 0, 0, 0, 0, 0, null);
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. The
	 * nullColumnHack argument has no effect here because values is never empty.
	 */
	public long insertLog(int mountainId, long dateTime, double latitude, double longitude, int logType,
						 long startTime, int time, int length, int maxHeight, int minHeight, String gpxPath){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues	values = new ContentValues();

		values.put( LogColumns.COLUMN_MOUNTAIN_ID, mountainId );
		values.put( LogColumns.COLUMN_DATE_TIME, dateTime );
		values.put( LogColumns.COLUMN_LATITUDE, latitude );
		values.put( LogColumns.COLUMN_LONGITUDE, longitude );
		values.put( LogColumns.COLUMN_TYPE, logType );

		values.put( LogColumns.COLUMN_START_TIME, startTime );
		values.put( LogColumns.COLUMN_TIME, time );
		values.put( LogColumns.COLUMN_DISTANCE, length );
		values.put( LogColumns.COLUMN_HIGHEST_ELEVATION, maxHeight );
		values.put( LogColumns.COLUMN_LOWEST_ELEVATION, minHeight );

		values.put( LogColumns.COLUMN_GPX_NAME, gpxPath );

		return db.insert(LogColumns.TABLE_NAME, LogColumns._ID, values);
	}

	/**
	 * Inserts with a caller-supplied id. Because _id is the primary key, an id already in use
	 * makes insert return -1 instead of replacing the row.
	 */
	public long insertLog(int id, int mountainId, long dateTime, double latitude, double longitude, int logType, long startTime, int time, int length, int maxHeight, int minHeight, String gpxPath){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues	values = new ContentValues();

		values.put( LogColumns._ID, id );
		values.put( LogColumns.COLUMN_MOUNTAIN_ID, mountainId );
		values.put( LogColumns.COLUMN_DATE_TIME, dateTime );
		values.put( LogColumns.COLUMN_LATITUDE, latitude );
		values.put( LogColumns.COLUMN_LONGITUDE, longitude );
		values.put( LogColumns.COLUMN_TYPE, logType );

		values.put( LogColumns.COLUMN_START_TIME, startTime );
		values.put( LogColumns.COLUMN_TIME, time );
		values.put( LogColumns.COLUMN_DISTANCE, length );
		values.put( LogColumns.COLUMN_HIGHEST_ELEVATION, maxHeight );
		values.put( LogColumns.COLUMN_LOWEST_ELEVATION, minHeight );

		values.put( LogColumns.COLUMN_GPX_NAME, gpxPath );

		return db.insert(LogColumns.TABLE_NAME, null, values);
	}

	/**
	 * Removes only the log row; memos tied to it are cleared separately through deleteLogMemo.
	 */
	public void deleteLog(int id){
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String[] whereArgs = {Integer.toString(id)};
		db.delete(LogColumns.TABLE_NAME, LogColumns._ID+"=?", whereArgs);
	}

	/**
	 * The id is an int concatenated into the where clause, so no binding is needed; only date_time
	 * changes.
	 */
	public void editLogDate(int id, long date){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ContentValues	values = new ContentValues();
		values.put( LogColumns.COLUMN_DATE_TIME, date );
		db.update(LogColumns.TABLE_NAME, values,  LogColumns._ID + " = " + id, null);
	}

	/**
	 * Uses a left join, so a log whose mountain_id matches no mountain is still returned, with
	 * null name and English name at indexes 12 and 13.
	 */
	public Log getLog(int logId){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT l.*, m." + MountainColumns.COLUMN_NAME1 + ", m." + MountainColumns.COLUMN_ENGLISH + " " +
		 		
				"FROM " + LogColumns.TABLE_NAME + " AS l " +
				"LEFT JOIN " + MountainColumns.TABLE_NAME + " AS m " +
				"ON l." + LogColumns.COLUMN_MOUNTAIN_ID + "=m." + MountainColumns._ID + " " +					 				 					 		
					
				"WHERE l." + LogColumns._ID + "=?;";

		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString( logId )} );

		cursor.moveToFirst();

		if(cursor.getCount() != 1){
			cursor.close();
			return null;
		}

		Log log = null;

		log = new Log(cursor.getInt(0));
		log.setMountainId(cursor.getInt(1));
		log.setDateTime(cursor.getLong(2));
		log.setLatitude(cursor.getDouble(3));
		log.setLongitude(cursor.getDouble(4));
		log.setType(cursor.getInt(5));

		log.setStartTime(cursor.getLong(6));
		log.setTime(cursor.getInt(7));
		log.setDistance(cursor.getInt(8));
		log.setHighestElevation(cursor.getInt(9));
		log.setLowestElevation(cursor.getInt(10));

		log.setGpx(cursor.getString(11));
		log.setMountainName(cursor.getString(12));
		log.setMountainEnglish(cursor.getString(13));

		cursor.close();
		return log;
	}


	/**
	 * A null track name means the memo is looked up by log id, and any other name means it is
	 * looked up by track name; true when at least one memo matches.
	 */
	public boolean checkMemoLog(int logId, String gpxName){
		SQLiteDatabase	db = databaseHelper.getReadableDatabase();
		long 	memoCount;

		if(gpxName == null){
			String	selection	=	MemoColumns.COLUMN_LOG_ID + " =?";
			String[] args = {Integer.toString(logId)};

			memoCount = DatabaseUtils.queryNumEntries(db, MemoColumns.TABLE_NAME, selection, args);	
		}else{
			String	selection	=	MemoColumns.COLUMN_GPX_NAME + " =?";
			String[] args = {gpxName};
			memoCount = DatabaseUtils.queryNumEntries(db, MemoColumns.TABLE_NAME, selection, args);
		}

		if (memoCount >= 1) {
			return true;
		}

		return false;
	}


	/**
	 * Returns how many logs use this track name; deleteLogMemo(String) uses 0 to decide that a
	 * shared track's memo can go.
	 */
	public long checkSameGpxName(String gpxName){
		SQLiteDatabase	db = databaseHelper.getReadableDatabase();

		String	selection	=	LogColumns.COLUMN_GPX_NAME + " =?";
		String[] args = {gpxName};

		long logCount = DatabaseUtils.queryNumEntries(db, LogColumns.TABLE_NAME, selection, args);


		return logCount;
	}

	/**
	 * Memos tied to a log id store the four-letter text NULL as their track name, not SQL NULL,
	 * and are found later by log_id only.
	 */
	public long insertMemoLog(int logId, String memo){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ContentValues	values = new ContentValues();

		values.put( MemoColumns.COLUMN_LOG_ID, logId );
		values.put( MemoColumns.COLUMN_GPX_NAME, "NULL" );
		values.put( MemoColumns.COLUMN_MEMO, memo );

		return db.insert(MemoColumns.TABLE_NAME, null, values);
	}

	/**
	 * Memos tied to a track store Integer.MIN_VALUE as log id. It is passed as text, and the
	 * INTEGER column converts it to -2147483648.
	 */
	public long insertMemoLog(String gpxName, String memo){
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ContentValues	values = new ContentValues();

		values.put( MemoColumns.COLUMN_LOG_ID, Integer.toString(Integer.MIN_VALUE));
		values.put( MemoColumns.COLUMN_GPX_NAME, gpxName );
		values.put( MemoColumns.COLUMN_MEMO, memo );

		return db.insert(MemoColumns.TABLE_NAME, null, values);
	}

	/**
	 * Returns the number of rows changed, which is 0 when the log has no memo yet, so callers need
	 * checkMemoLog and insertMemoLog for a first memo. The update also writes an empty string as
	 * the track name.
	 */
	public long updateMemoLog(int logId, String memo ){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String	whereClause	=	MemoColumns.COLUMN_LOG_ID + " =?";
		String[] whereArgs = {Integer.toString(logId)};

		ContentValues	values = new ContentValues();
		values.put( MemoColumns.COLUMN_LOG_ID, logId );
		values.put( MemoColumns.COLUMN_GPX_NAME, "" );
		values.put( MemoColumns.COLUMN_MEMO, memo );

		return db.update(MemoColumns.TABLE_NAME, values,  whereClause, whereArgs );
	}

	/**
	 * Finds the memo by track name and rewrites all three columns, keeping the Integer.MIN_VALUE
	 * log-id marker.
	 */
	public long updateMemoLog(String gpxName, String memo ){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String	whereClause	=	MemoColumns.COLUMN_GPX_NAME + " =?";
		String[] whereArgs = {gpxName};

		ContentValues	values = new ContentValues();
		values.put( MemoColumns.COLUMN_LOG_ID, Integer.toString(Integer.MIN_VALUE) );
		values.put( MemoColumns.COLUMN_GPX_NAME, gpxName );
		values.put( MemoColumns.COLUMN_MEMO, memo );

		return db.update(MemoColumns.TABLE_NAME, values,  whereClause, whereArgs );
	}

	/**
	 * Chooses the memo key the same way the memo was stored: by track name when the log has one,
	 * otherwise by log id.
	 */
	public void deleteLogMemo(Log log){

		if(log.getGpxName() != null) {
			deleteLogMemo(log.getGpxName());
		}
		else {
			deleteLogMemo(log.getId());
		}
	}

	private void deleteLogMemo(int logId){

		SQLiteDatabase	db = databaseHelper.getWritableDatabase();

		String	whereClause	=	MemoColumns.COLUMN_LOG_ID + "=?";
		String[] whereArgs = {Integer.toString(logId)};
		db.delete(MemoColumns.TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * A track can be shared by several logs, so its memo is deleted only when no log still uses
	 * the name. The log row therefore has to be deleted first. Example: two logs share a track;
	 * after deleting the first the count is 1 and the memo stays, and after the second it is 0 and
	 * the memo is removed.
	 */
	private void deleteLogMemo(String gpxName){
		SQLiteDatabase	db = databaseHelper.getWritableDatabase();

		if(checkSameGpxName(gpxName) == 0){
			String	whereClause	=	MemoColumns.COLUMN_GPX_NAME + "=?";
			String[] whereArgs = {gpxName};
			db.delete(MemoColumns.TABLE_NAME, whereClause, whereArgs);
		}
	}

	/**
	 * Returns the text ERROR when no memo exists; otherwise the first matching memo's text, and
	 * extra rows for the same log id are ignored.
	 */
	public String getMemoLog(int logId){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		List<Memo> memoList = new ArrayList<Memo>();
		String	sql = "SELECT * " +
				"FROM " + MemoColumns.TABLE_NAME + " " +
				"WHERE " + MemoColumns.COLUMN_LOG_ID + "=?" + ";";

		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString( logId )} );

		while( cursor.moveToNext() ){

			Memo memo = new Memo(cursor.getInt(0));
			memo.setLogId(cursor.getInt(1));
			memo.setGpx(cursor.getString(2));
			memo.setMemo(cursor.getString(3));
			memoList.add(memo);
		}

		cursor.close();

		// Same ERROR text as getMemoLog(int) when no memo carries this track name.
		if(memoList.size()<=0){
			return "ERROR";
		}

		return memoList.get(0).getMemo();
	}

	public String getMemoLog(String gpxName){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		List<Memo> memoList = new ArrayList<Memo>();
		String	sql = "SELECT * " +
				"FROM " + MemoColumns.TABLE_NAME + " " +
				"WHERE " + MemoColumns.COLUMN_GPX_NAME + "=?" + ";";

		Cursor cursor = db.rawQuery( sql, new String[]{gpxName} );

		while( cursor.moveToNext() ){

			Memo memo = new Memo(cursor.getInt(0));
			memo.setLogId(cursor.getInt(1));
			memo.setGpx(cursor.getString(2));
			memo.setMemo(cursor.getString(3));
			memoList.add(memo);
		}

		cursor.close();

		if(memoList.size()<=0){
			return "ERROR";
		}

		return memoList.get(0).getMemo();
	}

	/**
	 * Looks for a log with the same mountain, time and type and returns the id of the first match,
	 * or 0 when there is none.
	 */
	public long checkLog(int mountainId, long dateTime, int type){
		
		SQLiteDatabase	db = databaseHelper.getReadableDatabase();
		long 	logId;
		
		String	selection	=	  LogColumns.COLUMN_MOUNTAIN_ID + " = ? AND " 
								+ LogColumns.COLUMN_DATE_TIME + " = ? AND " 
								+ LogColumns.COLUMN_TYPE + " = ?";
		String[] args = {Integer.toString(mountainId), Long.toString(dateTime), Integer.toString(type)};

		Cursor	cursor = db.query(LogColumns.TABLE_NAME, null, selection, args, null, null, null);
		
		cursor.moveToFirst();

		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;		
		}
		
		Log	log = new Log(cursor.getInt(0));
		logId = log.getId();
		
		cursor.close();
		
		return logId;
		
	}

	/**
	 * Matches a track log on all five of its figures and returns the first matching id, or 0 when
	 * none matches.
	 */
	public long checkLog(long startTime, int time, int length, int maxHeight, int minHeight){

		SQLiteDatabase	db = databaseHelper.getReadableDatabase();
		long 	logId;

		String	selection	=	  LogColumns.COLUMN_START_TIME + " = ? AND "
				+ LogColumns.COLUMN_TIME  + " = ? AND "
				+ LogColumns.COLUMN_DISTANCE + " = ? AND "
				+ LogColumns.COLUMN_HIGHEST_ELEVATION + " = ? AND "
				+ LogColumns.COLUMN_LOWEST_ELEVATION + " = ?";
		String[] args = {Long.toString(startTime), Integer.toString(time), Long.toString(length), Integer.toString(maxHeight), Integer.toString(minHeight)};

		Cursor	cursor = db.query(LogColumns.TABLE_NAME, null, selection, args, null, null, null);

		cursor.moveToFirst();

		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}

		Log	log = new Log(cursor.getInt(0));
		logId = log.getId();

		cursor.close();

		return logId;

	}
	/**
	 * All logs newest first. The inner join drops logs whose mountain_id matches no mountain row,
	 * which getLog would still return.
	 */
	public List<Log> getLogList(){
	
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = "SELECT l.*, m." + MountainColumns.COLUMN_NAME1 + ", m." + MountainColumns.COLUMN_ENGLISH + " " +
		 		
					 "FROM " + LogColumns.TABLE_NAME + " AS l " +
					 "INNER JOIN " + MountainColumns.TABLE_NAME + " AS m " +
					 "ON l." + LogColumns.COLUMN_MOUNTAIN_ID + "=m." + MountainColumns._ID + " " +					 				 					 		
					
					 "ORDER BY l." + LogColumns.COLUMN_DATE_TIME + " DESC;";

		List<Log>	logList = new ArrayList<Log>();
		Log 		log = null;


		Cursor cursor = db.rawQuery( sql, null );

		while( cursor.moveToNext() ){

			log = new Log(cursor.getInt(0));
			log.setMountainId(cursor.getInt(1));
			log.setDateTime(cursor.getLong(2));
			log.setLatitude(cursor.getDouble(3));
			log.setLongitude(cursor.getDouble(4));
			log.setType(cursor.getInt(5));

			log.setStartTime(cursor.getLong(6));
			log.setTime(cursor.getInt(7));
			log.setDistance(cursor.getInt(8));
			log.setHighestElevation(cursor.getInt(9));
			log.setLowestElevation(cursor.getInt(10));

			log.setGpx(cursor.getString(11));
			log.setMountainName(cursor.getString(12));
			log.setMountainEnglish(cursor.getString(13));

			logList.add( log );
		}
		
		cursor.close();
		return logList;		
	}
	
	/**
	 * Logs for one mountain, newest first, with the same column mapping as getLogList().
	 */
	public List<Log> getLogList(int mountainId){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = "SELECT l.*, m." + MountainColumns.COLUMN_NAME1 + ", m." + MountainColumns.COLUMN_ENGLISH + " " +
		 		
					 "FROM " + LogColumns.TABLE_NAME + " AS l " +
					 "INNER JOIN " + MountainColumns.TABLE_NAME + " AS m " +
					 "ON l." + LogColumns.COLUMN_MOUNTAIN_ID + "=m." + MountainColumns._ID + " " +						 
					
					 "WHERE l." + LogColumns.COLUMN_MOUNTAIN_ID + "=? " +
					 "ORDER BY l." + LogColumns.COLUMN_DATE_TIME + " DESC;";

		List<Log>	logList = new ArrayList<Log>();
		Log 		log = null;
		
		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString(mountainId)} );
		while( cursor.moveToNext() ){

			log = new Log(cursor.getInt(0));
			log.setMountainId(cursor.getInt(1));
			log.setDateTime(cursor.getLong(2));
			log.setLatitude(cursor.getDouble(3));
			log.setLongitude(cursor.getDouble(4));
			log.setType(cursor.getInt(5));

			log.setStartTime(cursor.getLong(6));
			log.setTime(cursor.getInt(7));
			log.setDistance(cursor.getInt(8));
			log.setHighestElevation(cursor.getInt(9));
			log.setLowestElevation(cursor.getInt(10));

			log.setGpx(cursor.getString(11));
			log.setMountainName(cursor.getString(12));
			log.setMountainEnglish(cursor.getString(13));

			logList.add( log );
		}
		
		cursor.close();
		return logList;		
	}
	
	/**
	 * Every log recorded from the same track name, newest first. A NULL name matches nothing,
	 * since SQL equality with NULL is never true.
	 */
	public List<Log> getSameGpxLogList(String gpxName){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT l.*, m." + MountainColumns.COLUMN_NAME1 + ", m." + MountainColumns.COLUMN_ENGLISH + " " +

				"FROM " + LogColumns.TABLE_NAME + " AS l " +
				"INNER JOIN " + MountainColumns.TABLE_NAME + " AS m " +
				"ON l." + LogColumns.COLUMN_MOUNTAIN_ID + "=m." + MountainColumns._ID + " " +

				"WHERE l." + LogColumns.COLUMN_GPX_NAME + "=? " +
				"ORDER BY l." + LogColumns.COLUMN_DATE_TIME + " DESC;";

		List<Log>	logList = new ArrayList<Log>();
		Log 		log = null;

		Cursor cursor = db.rawQuery( sql, new String[]{gpxName} );
		while( cursor.moveToNext() ){

			log = new Log(cursor.getInt(0));
			log.setMountainId(cursor.getInt(1));
			log.setDateTime(cursor.getLong(2));
			log.setLatitude(cursor.getDouble(3));
			log.setLongitude(cursor.getDouble(4));
			log.setType(cursor.getInt(5));

			log.setStartTime(cursor.getLong(6));
			log.setTime(cursor.getInt(7));
			log.setDistance(cursor.getInt(8));
			log.setHighestElevation(cursor.getInt(9));
			log.setLowestElevation(cursor.getInt(10));

			log.setGpx(cursor.getString(11));
			log.setMountainName(cursor.getString(12));
			log.setMountainEnglish(cursor.getString(13));

			logList.add( log );
		}

		cursor.close();
		return logList;
	}

	/**
	 * Each call adds a new row, even for a mesh already visited; the readers group by mesh_id.
	 */
	public long insertTraverse(int meshId, long dateTime){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		ContentValues	values = new ContentValues();
		values.put( TraverseColumns.COLUMN_MESH_ID, meshId );
		values.put( TraverseColumns.COLUMN_DATE_TIME, dateTime );
		
		return db.insert(TraverseColumns.TABLE_NAME, TraverseColumns._ID, values);
	}
	
	public void deleteTraverse(int id){
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String[] whereArgs = {Integer.toString(id)};
		db.delete(TraverseColumns.TABLE_NAME, TraverseColumns._ID+"=?", whereArgs);
	}
	
	/**
	 * GROUP BY mesh_id leaves one row per visited mesh. The id and date_time shown come from one
	 * of the group's rows, with no order enforced, and meshes missing from the mesh table are
	 * dropped by the inner join.
	 */
	public List<Traverse> getTraverseList(){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = "SELECT t.*, m." + MeshColumns.COLUMN_CODE + ", m." + MeshColumns.COLUMN_NAME + " " + 
					 "FROM " + TraverseColumns.TABLE_NAME + " AS t " +
					 "INNER JOIN " + MeshColumns.TABLE_NAME + " AS m " +
					 "ON t." + TraverseColumns.COLUMN_MESH_ID + "=m." + MeshColumns._ID + " " +
					 "GROUP BY t." + TraverseColumns.COLUMN_MESH_ID + ";";

		List<Traverse>	traverseList = new ArrayList<Traverse>();
		Traverse 		traverse = null;
		
		Cursor cursor = db.rawQuery( sql, null );
		
		while( cursor.moveToNext() ){
			
			traverse = new Traverse(cursor.getInt(0));
			traverse.setMeshId(cursor.getInt(1));
			traverse.setDateTime(cursor.getLong(2));
			traverse.setMeshCode(cursor.getInt(3));
			traverse.setMeshName(cursor.getString(4));
			
			traverseList.add( traverse );
		}
		
		cursor.close();
		return traverseList;		
	}
	
	/**
	 * Counts distinct mountains with at least one log, leaving out mountain_id 0. Example: logs
	 * for mountains 5, 5, 7 and 0 form groups 5, 7 and 0, and the count is 2.
	 */
	public int getSummitMountainCount(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = 
				"SELECT count(*) " +
						
				"FROM(" +
						
				"SELECT * " +
				"FROM " + LogColumns.TABLE_NAME + " " +
				"GROUP BY " + LogColumns.COLUMN_MOUNTAIN_ID + " " +
				") " +
				"WHERE " + LogColumns.COLUMN_MOUNTAIN_ID + "!=0;";

		int		selectedNum = 0;
		
		Cursor cursor = db.rawQuery( sql, null );
		
		cursor.moveToFirst();
		selectedNum = cursor.getInt(0);
		
		cursor.close();
		return selectedNum;
	}
	
	/**
	 * Counts log rows rather than mountains, again leaving out mountain_id 0; for the logs 5, 5, 7
	 * and 0 it returns 3.
	 */
	public int getSummitCount(){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT count(*) " +
				"FROM " + LogColumns.TABLE_NAME + " AS l " +
				"WHERE l." + LogColumns.COLUMN_MOUNTAIN_ID + "!=0;";

		int		selectedNum = 0;

		Cursor cursor = db.rawQuery( sql, null );

		cursor.moveToFirst();
		selectedNum = cursor.getInt(0);

		cursor.close();
		return selectedNum;
	}

	/**
	 * Number of distinct meshes visited, counting only traverse rows whose mesh_id exists in the
	 * mesh table.
	 */
	public int getTraverseCount(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = 
				"SELECT count(*) " +
						
				"FROM(" +
						
				"SELECT * " + 
				"FROM " + TraverseColumns.TABLE_NAME + " AS t " +
				"INNER JOIN " + MeshColumns.TABLE_NAME + " AS m " +
				"ON t." + TraverseColumns.COLUMN_MESH_ID + "=m." + MeshColumns._ID + " " +
				"GROUP BY t." + TraverseColumns.COLUMN_MESH_ID + ");";

		int		selectedNum = 0;
		
		Cursor cursor = db.rawQuery( sql, null );
		
		cursor.moveToFirst();
		selectedNum = cursor.getInt(0);
		
		cursor.close();
		return selectedNum;
	}
	
	/**
	 * Total number of mesh rows; with getTraverseCount it gives visited cells out of all cells.
	 */
	public int getMeshCount(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = "SELECT count(*) FROM " + MeshColumns.TABLE_NAME + ";";

		int		selectedNum = 0;
		
		Cursor cursor = db.rawQuery( sql, null );
		
		cursor.moveToFirst();
		selectedNum = cursor.getInt(0);
		
		cursor.close();
		return selectedNum;
	}
	
	/**
	 * Counts by fetching every history row and reading the cursor size rather than using COUNT.
	 */
	public int getHistoryCount(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = "SELECT * FROM " + HistoryColumns.TABLE_NAME + ";";

		int		selectedNum = 0;
		
		Cursor cursor = db.rawQuery( sql, null );
		
		cursor.moveToFirst();
		selectedNum = cursor.getCount();
		
		cursor.close();
		return selectedNum;
	}

	/**
	 * Number of tab rows loaded from tab.csv.
	 */
	public int getTabCount(){

		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT count(*) FROM " + TabColumns.TABLE_NAME + ";";

		int		selectedNum = 0;

		Cursor cursor = db.rawQuery( sql, null );

		cursor.moveToFirst();
		selectedNum = cursor.getInt(0);

		cursor.close();
		return selectedNum;

	}


	/**
	 * Mountains in the history, newest entry first, each with its log count; history rows whose
	 * mountain id matches no mountain are dropped by the inner join.
	 */
	public List<Mountain> getHistoryList(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		String sql = "SELECT m.*, count(l." + LogColumns.COLUMN_MOUNTAIN_ID + ") " +
				 
					 "FROM " + MountainColumns.TABLE_NAME + " AS m " +

					 "INNER JOIN " + HistoryColumns.TABLE_NAME + " AS h " +
					 "ON h." + HistoryColumns.COLUMN_MOUNTAIN_ID + "=m." + MountainColumns._ID + " " +
					 				 					 				 					 		
					 "LEFT JOIN " + LogColumns.TABLE_NAME + " AS l " +
					 "ON h." + HistoryColumns.COLUMN_MOUNTAIN_ID + "=l." + LogColumns.COLUMN_MOUNTAIN_ID + " " +
					 
					 "GROUP BY m." + MountainColumns._ID + " " +
					 "ORDER BY h." + HistoryColumns.COLUMN_DATE_TIME + " DESC;";
		
		List<Mountain>	mountainList = new ArrayList<Mountain>();
		Mountain 		mountain = null;
		
		Cursor cursor = db.rawQuery( sql, null );
		while( cursor.moveToNext() ){

			mountain = new Mountain(cursor.getInt(0));
			mountain.setName1(cursor.getString(1));
			mountain.setRuby1(cursor.getString(2));
			mountain.setName2(cursor.getString(3));
			mountain.setRuby2(cursor.getString(4));
			mountain.setEnglish(cursor.getString(5));
			mountain.setLatitude(cursor.getDouble(6));
			mountain.setLongitude(cursor.getDouble(7));
			mountain.setAltitude(cursor.getInt(8));
			mountain.setAddress(cursor.getString(9));
			mountain.setYamareco(cursor.getString(10));
			mountain.setWeather(cursor.getString(11));
			mountain.setVolcano(cursor.getString(12));
			mountain.setOfficial(cursor.getString(13));
			mountain.setReachSummitCount(cursor.getInt(14));

			mountainList.add( mountain );
		}
		
		cursor.close();
		return mountainList;
	}
	
	/**
	 * Deletes every history row for the mountain, not just one entry.
	 */
	public void deleteHistory(int mountainId){
		
		SQLiteDatabase		db = databaseHelper.getWritableDatabase();

		String	whereClause	=	HistoryColumns.COLUMN_MOUNTAIN_ID + "=?";
		String[] args = {Integer.toString(mountainId)};
		db.delete(HistoryColumns.TABLE_NAME, whereClause, args);
	}
	
	/**
	 * Records a view of a mountain in the history, with type always 0. A mountain already present
	 * only gets its date updated, so it keeps one row and moves to the front of getHistoryList. A
	 * new mountain gets a row, and then the list is trimmed back to HISTORY_RECORD_SIZE. Returns
	 * the row id in both cases.
	 */
	public long insertHistory(int mountainId, long dateTime){
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		String	sql = "SELECT h.* FROM " + HistoryColumns.TABLE_NAME + " AS h WHERE h." + HistoryColumns.COLUMN_MOUNTAIN_ID + "=?;";
		
		int		type = 0;
		
		Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(mountainId)});
		
		cursor.moveToFirst();
		
		// No row yet: insert one. Example: with 30 rows, a new mountain makes 31, which exceeds
		// 30, so the oldest mountain's rows are removed.
		if(cursor.getCount() == 0){
			
			cursor.close();

			ContentValues	values = new ContentValues();
			values.put( HistoryColumns.COLUMN_MOUNTAIN_ID, mountainId );
			values.put( HistoryColumns.COLUMN_DATE_TIME, dateTime );
			values.put( HistoryColumns.COLUMN_TYPE, type );
			
			long	maxId = db.insert(HistoryColumns.TABLE_NAME, HistoryColumns.COLUMN_MOUNTAIN_ID, values);
		
			// keep only the newest entries
			if(getHistoryCount() > HISTORY_RECORD_SIZE){
				
				List<Mountain>	historyList = getHistoryList();
				// getHistoryList sorts newest first, so its last entry is the oldest; mountainId
				// is reused here for that mountain, while maxId still holds the inserted row's id.
				mountainId = historyList.get(historyList.size() - 1).getId();
				deleteHistory(mountainId);
			}

			return maxId;
		}
		else{

			// The first column of h.* is _id, so the existing row is updated in place and its id
			// returned.
			int		id = cursor.getInt(0);

			cursor.close();
			
			ContentValues	values = new ContentValues();
			values.put( HistoryColumns.COLUMN_MOUNTAIN_ID, mountainId );
			values.put( HistoryColumns.COLUMN_DATE_TIME, dateTime );
			values.put( HistoryColumns.COLUMN_TYPE, type );
					
			db.update(HistoryColumns.TABLE_NAME, values,  HistoryColumns._ID + " = " + id, null);

			return id;
		}
	}

	/**
	 * Every personal list with its counts. Each list runs getCountMountainLogMylist and
	 * getCountMountainMylist, so the number of queries grows with lists and members.
	 */
	public List<MylistCollection> getMylistCollectionList(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		List<MylistCollection>	myCollectionList = new ArrayList<MylistCollection>();
		MylistCollection 		myCollection = null;
		
		String sql = "SELECT * FROM " + MylistCollectionColumns.TABLE_NAME + ";";
		
		Cursor cursor = db.rawQuery( sql, null );
		
		while( cursor.moveToNext() ){
			
			myCollection = new MylistCollection(cursor.getInt(0));
			myCollection.setName(cursor.getString(1));
			myCollection.setCreate_date(cursor.getLong(2));
			myCollection.setUpdated_date(cursor.getLong(3));
			myCollection.setMemo(cursor.getString(4));
			myCollection.setReachSummitCount(getCountMountainLogMylist(cursor.getInt(0)));
			myCollection.setMountainCount(getCountMountainMylist(cursor.getInt(0)));
			
			myCollectionList.add( myCollection );
		}
		
		cursor.close();
		return myCollectionList;	
	}
	
	/**
	 * Counts list members that have at least one log. Example: a list of mountains 5, 8 and 9 with
	 * logs for 5 and 9 gives 2.
	 */
	private int getCountMountainLogMylist(int mylistCollectionId){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		List<Mountain> 	mylistMountainList = getMountainList_mycollection(mylistCollectionId);
		int			count = 0;
		
		for(Mountain mountain : mylistMountainList){

			// count(DISTINCT mountain_id) with a fixed mountain_id is 0 or 1, so the check below
			// only asks whether the mountain has any log.
			String 	sql = "SELECT count( DISTINCT mountain_id) " +
							"FROM log " +
							"WHERE mountain_id=?;";
			
			
			Cursor cursor = db.rawQuery( sql , new String[]{ Integer.toString( mountain.getId() ) } );
			
			cursor.moveToFirst();
			cursor.getInt(0);
			
			if(cursor.getInt(0) > 0){
				count++;
			}
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Member rows of one list; duplicates of one mountain would each count.
	 */
	private int getCountMountainMylist(int mylistCollectionId){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		String sql = "SELECT count(*) FROM " + MylistCollectionMountainColumns.TABLE_NAME + " WHERE mylist_collection_id=?;";
	
		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString(mylistCollectionId)} );
		
		cursor.moveToFirst();
		int selectedNum = cursor.getInt(0);
		
		cursor.close();
		return selectedNum;
	}
	
	/**
	 * One list by id, with the same counts as getMylistCollectionList(); returns null unless
	 * exactly one row matches.
	 */
	public MylistCollection getMylistCollectionList(int mylistCollectionNum){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		
		MylistCollection 		myCollection = null;
		
		String sql = "SELECT *FROM " + MylistCollectionColumns.TABLE_NAME + " WHERE _id=?;";
		
		Cursor cursor = db.rawQuery( sql, new String[]{Integer.toString(mylistCollectionNum)} );
		
		cursor.moveToFirst();
		
		if(cursor.getCount() != 1){
			cursor.close();
			return null;
		}
		
		myCollection = new MylistCollection(cursor.getInt(0));
		myCollection.setName(cursor.getString(1));
		myCollection.setCreate_date(cursor.getLong(2));
		myCollection.setUpdated_date(cursor.getLong(3));
		myCollection.setMemo(cursor.getString(4));
		myCollection.setReachSummitCount(getCountMountainLogMylist(cursor.getInt(0)));
		myCollection.setMountainCount(getCountMountainMylist(cursor.getInt(0)));
		
		cursor.close();
		
		return myCollection;
	}
	
	/**
	 * The updated date is always set to now, while the create date is written from the argument,
	 * so the caller has to pass the original value to keep it. Returns the number of rows changed.
	 */
	public long updateMylistCollection(int mylistCollectionId, String name, long createDate, String memo){
			
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String[] whereArgs = {String.valueOf(mylistCollectionId)};

		ContentValues	values = new ContentValues();
			
		values.put( MylistCollectionColumns.COLUMN_NAME, 		name );
		values.put( MylistCollectionColumns.COLUMN_CREATE_DATE, createDate );
		values.put( MylistCollectionColumns.COLUMN_UPDATED_DATE, System.currentTimeMillis() );
		values.put( MylistCollectionColumns.COLUMN_MEMO, memo );
		
		return db.update(MylistCollectionColumns.TABLE_NAME, values, "_id" + " =?", whereArgs);
	}
	
	/**
	 * Rewrites one member row by its own _id; getMylistMountainId finds that id from list and
	 * mountain.
	 */
	public int updateMylistCollectionMountain(int mylistCollectionMountainId, int mylistCollectionId, int mountainId, int collectionNum){
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String[] whereArgs = {String.valueOf(mylistCollectionMountainId)};

		ContentValues	values = new ContentValues();
			
		values.put( MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID, 		mylistCollectionId );
		values.put( MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID, 		mountainId );
		values.put( MylistCollectionMountainColumns.COLUMN_COLLECTION_NUM, 		collectionNum );

		return db.update(MylistCollectionMountainColumns.TABLE_NAME, values, "_id" + " =?", whereArgs);
	}
	
	/**
	 * Removes the member rows first and then the list itself; the same one-element argument serves
	 * both deletes because both match on the list id.
	 */
	public void deleteMylistCollection(int mylistcollectionId){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		String 	whereClause	=  	MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID + "=?";
		String 	whereArgs[] 		=  	{Integer.toString(mylistcollectionId)};
		db.delete(MylistCollectionMountainColumns.TABLE_NAME, whereClause, whereArgs);		

		db.delete(MylistCollectionColumns.TABLE_NAME, MylistCollectionColumns._ID+"=?", whereArgs);		
	}
	
	/**
	 * Removing a member leaves the other members' positions as they were, and the returned list is
	 * read back after the delete.
	 */
	public List<Mountain> deleteMylistMountain(int mountainId, int mylistCollectionId){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String 	whereClause	=  	MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID + "=? AND " +
								MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=?";
		
		String 	whereArgs[] 		=  	{Integer.toString(mylistCollectionId), Integer.toString(mountainId)};
		db.delete(MylistCollectionMountainColumns.TABLE_NAME, whereClause, whereArgs);
		
		return getMountainList_mycollection(mylistCollectionId);	
	}

	/**
	 * Writes new positions for two members of one list, typically a swap. Example: mountain 10 at
	 * position 0 and mountain 20 at position 1; calling with mountainNum 10, collectionMountainNum
	 * 1, otherMountainNum 20 and otherCollectionMountainNum 0 puts 20 first.
	 */
	public List<Mountain> moveMylistMountain(int mylistCollectionNum, int mountainNum, int otherCollectionMountainNum, int otherMountainNum ,int collectionMountainNum){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String[] mainArgs = {String.valueOf(getMylistMountainId(mylistCollectionNum, mountainNum))};
		ContentValues	mainValues = new ContentValues();

		mainValues.put(MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID, String.valueOf(mountainNum));
		mainValues.put(MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID, String.valueOf(mylistCollectionNum));
		mainValues.put(MylistCollectionMountainColumns.COLUMN_COLLECTION_NUM, String.valueOf(collectionMountainNum));

		// Values go in as strings, and the INTEGER columns convert them. Both mountains must
		// already be in the list, because getMylistMountainId reads from the first row of its
		// result.
		db.update(MylistCollectionMountainColumns.TABLE_NAME, mainValues, "_id" + " =?", mainArgs);

		String[] otherArgs = {String.valueOf(getMylistMountainId(mylistCollectionNum, otherMountainNum))};
		ContentValues	otherValues = new ContentValues();

		otherValues.put(MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID, String.valueOf(otherMountainNum));
		otherValues.put(MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID, String.valueOf(mylistCollectionNum));
		otherValues.put(MylistCollectionMountainColumns.COLUMN_COLLECTION_NUM, String.valueOf(otherCollectionMountainNum));

		db.update(MylistCollectionMountainColumns.TABLE_NAME, otherValues, "_id" + " =?", otherArgs);

		return getMountainList_mycollection(mylistCollectionNum);
	}

	/**
	 * Returns the _id of the first member row for this list and mountain. With no such row, getInt
	 * on the empty cursor throws, so callers must check membership first.
	 */
	public int getMylistMountainId(int mylistCollectionNum, int mountainNum){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		String[] args = {String.valueOf(mylistCollectionNum), String.valueOf(mountainNum)};

		Cursor cursor = db.rawQuery( "SELECT _id FROM " + MylistCollectionMountainColumns.TABLE_NAME + " WHERE " +
				MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID + "=?" + " AND " +
				MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=?" + ";", args );

		cursor.moveToFirst();
		int selectedNum = cursor.getInt(0);
		cursor.close();

		return selectedNum;
	}
	
	/**
	 * Both dates are set from the clock at insert time; the new list's id is returned, or -1 on
	 * failure.
	 */
	public long insertMylistCollection(String name, String memo){
			
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		ContentValues	values = new ContentValues();
			
		values.put( MylistCollectionColumns.COLUMN_NAME, 		name );
		values.put( MylistCollectionColumns.COLUMN_CREATE_DATE, System.currentTimeMillis() );
		values.put( MylistCollectionColumns.COLUMN_UPDATED_DATE, System.currentTimeMillis() );
		values.put( MylistCollectionColumns.COLUMN_MEMO, memo );
		
		return db.insert(MylistCollectionColumns.TABLE_NAME, null, values);
	}
	
	/**
	 * Appends a mountain to the end of a list: its position is the member count before the insert.
	 * Example: a list with three members gives the new row position 3. It does not check for
	 * duplicates; checkMylistMountain does.
	 */
	public long insertMylistCollectionMountain(int mylistCollectionId, int mountainNum){
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		long	mylistMountainCount = getMylistMountainCount(mylistCollectionId);
		int		addCollectionNum = (int)mylistMountainCount;
		
		ContentValues	values = new ContentValues();
			
		values.put( MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID, 	mylistCollectionId );
		values.put( MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID, 			mountainNum );
		values.put( MylistCollectionMountainColumns.COLUMN_COLLECTION_NUM, 			addCollectionNum );
		
		return db.insert(MylistCollectionMountainColumns.TABLE_NAME, null, values);
	}
	
	/**
	 * True when the mountain is already in the list, so a caller can avoid a duplicate
	 * insertMylistCollectionMountain.
	 */
	public boolean checkMylistMountain(int mylistCollectionId, int mountainNum){

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		String	whereClause	=		MylistCollectionMountainColumns.COLUMN_MYLIST_COLLECTION_ID + "=? AND " +							
								MylistCollectionMountainColumns.COLUMN_MOUNTAIN_ID + "=?";
		
		long	count = DatabaseUtils.queryNumEntries(db, MylistCollectionMountainColumns.TABLE_NAME, whereClause, new String[] { Integer.toString(mylistCollectionId), Integer.toString(mountainNum) });
		
		if(count > 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Discards the current mountain table and reloads it from mountain.csv. getReadableDatabase
	 * normally returns the same writable database as getWritableDatabase, which the drop needs.
	 */
	public void updateMountain(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updateMountain(db);
	}
	
	/**
	 * Reloads the collection table from collection.csv, dropping its current rows.
	 */
	public void updateCollection(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updateCollection(db);
	}
	
	public void updateCollectionMountain(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updateCollectionMountain(db);
	}
	
	public void updateMesh(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updateMesh(db);
	}

	/**
	 * Reloads tabs, creating the table if it is missing.
	 */
	public void updateTab(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updateTab(db);
	}


	/**
	 * Makes or remakes the trailhead table from trailhead.csv; until it has run once, the
	 * trailhead queries fail because the table does not exist.
	 */
	public void updateTrailhead(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updateTrailhead(db);
	}

	public void updateTrailheadlink(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updateTrailheadlink(db);
	}


	public void updatePoi(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.updatePoi(db);
	}


	/**
	 * Ensures both personal-list tables exist before any mylist method runs.
	 */
	public void checkMylist(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.checkMylist(db);
	}



	/**
	 * Ensures the memo table exists before any memo method runs.
	 */
	public void checkMemo(){
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.checkLogMemo(db);
	}

	/**
	 * Exports the five user tables and returns the paths that were written. An empty table
	 * contributes no path, so the list can be shorter than five or empty.
	 */
	public List<String> backupDatabase(){
		
		List<String>	fileList = new ArrayList<String>();
		String			tmpString;

		tmpString = databaseHelper.exportLog();
		if(tmpString != null)		fileList.add(tmpString);	
		tmpString = databaseHelper.exportTraverse();
		if(tmpString != null)		fileList.add(tmpString);
		tmpString = databaseHelper.exportMylistCollection();
		if(tmpString != null)		fileList.add(tmpString);
		tmpString = databaseHelper.exportMylistCollectionMountain();
		if(tmpString != null)		fileList.add(tmpString);

		tmpString = databaseHelper.exportMemo();
		if(tmpString != null)		fileList.add(tmpString);

		return fileList;
	}
	
	/**
	 * Removes the table files that an earlier backup or restore left in the files folder, so that
	 * a restore reads only the files that its archive holds.
	 */
	public void deleteBackupFiles(){
		for(String table : new String[]{LogColumns.TABLE_NAME, TraverseColumns.TABLE_NAME, MylistCollectionColumns.TABLE_NAME,
				MylistCollectionMountainColumns.TABLE_NAME, MemoColumns.TABLE_NAME}){
			new File(databaseHelper.mContext.getFilesDir(), table + ".csv").delete();
		}
	}

	/**
	 * Each import drops its table before reading, so a table whose CSV is missing ends up empty
	 * rather than unchanged. History and the reference tables are not touched.
	 */
	public void restoreDatabase() {
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Log comes first, in the same order as backupDatabase; each step opens and closes its own
		// transaction.
		databaseHelper.importLog(db);
		databaseHelper.importTraverse(db);
		databaseHelper.importMylistCollection(db);
		databaseHelper.importMylistCollectionMountain(db);
		databaseHelper.importMemo(db);
	}

	/**
	 * Empties every user table, history included, by drop and recreate, and leaves the reference
	 * tables loaded from CSV as they are.
	 */
	public void deleteDatabase(){
		
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		databaseHelper.deleteLog(db);
		databaseHelper.deleteTraverse(db);
		databaseHelper.deleteHistory(db);
		databaseHelper.deleteMylistCollection(db);
		databaseHelper.deleteMylistCollectionMountain(db);
		databaseHelper.deleteMemo(db);
	}

	/**
	 * Adds the history table to a database that lacks it; it only creates, never drops.
	 */
	public void checkDatabase(){
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		databaseHelper.checkHistory(db);
	}
}
