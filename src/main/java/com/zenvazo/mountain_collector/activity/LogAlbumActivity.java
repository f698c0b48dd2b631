/*
 * Shows device photos taken while a mountain log was being made, using the Log passed in under the
 * "log" extra. onCreate reads the log, then initView sets the title and subtitle by log type,
 * calls getLogTime to fix the [startDate, endDate] window, and then calls update. update runs
 * getPicturePath on a worker thread. That method scans internal and then external MediaStore
 * images, and it keeps each one whose EXIF DateTime falls inside the window. The result fills the
 * grid on the UI thread, and the photo count is added to the subtitle. getLogTime must run before
 * update, because isInDateRange reads startDate and endDate.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.adapter.LogAlbumAdapter;
import com.zenvazo.mountain_collector.customview.ThumbnailGridView;
import com.zenvazo.mountain_collector.model.Log;
import com.zenvazo.mountain_collector.model.Photo;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogAlbumActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private LinearLayout mRoot;
    private LogAlbumAdapter adapter;
    private ThumbnailGridView mPhotoGallery;

    public static Boolean sScrolling = false;
    private Context context;

    private Log log;
    Date startDate;
    Date endDate;

    private FrameLayout mProgress;
    /**
     * These constants are in milliseconds, so they can be added directly to the epoch-millisecond
     * times returned by the Log.
     */
    static final int UNIX_24H = 86400000;           //24時間
    static final int UNIX_GPX_MARGIN_TIME = 18000000; //5時間
    static final int UNIX_GPS_PLUS_TIME = 1000 * 60;      //１分加算
    static final int UNIX_GPS_MARGIN_TIME = 28800000; //８時間


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        setContentView(R.layout.activity_log_album);

        // Intentの取得
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry a Log under the key "log"; every later step reads this
        // field.
        log = (Log) extras.get("log");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryLogger.logEvent(getClass().getSimpleName() + " onResume");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // gps and manual logs are titled with the mountain name, and every other type gets the
        // generic log title.
        if(log.getType() == Log.Type.gps.ordinal() || log.getType() == Log.Type.manual.ordinal()) {
            if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                getSupportActionBar().setTitle(log.getMountainEnglish());
            } else {
                getSupportActionBar().setTitle(log.getMountainName());
            }
        }else{
            getSupportActionBar().setTitle(R.string.title_activity_log);
        }

        if(log.getType() == Log.Type.file.ordinal()) {
            // ファイルの場合はサブタイトルを表示しない
        } else {
            // 年月
            Calendar calendar = Calendar.getInstance();

            // A gpx subtitle shows the start time followed by a range mark, a gps subtitle shows
            // date and time, and a manual subtitle shows the date only. update later appends the
            // photo count to this text.
            if(log.getType() == Log.Type.gpx.ordinal()) {
                calendar.setTimeInMillis(log.getStartTime());
                String equalStr = DateFormat.format(getResources().getString(R.string.date_time_format), calendar) + " ～";
                getSupportActionBar().setSubtitle(equalStr);
            }else if(log.getType() == Log.Type.gps.ordinal()) {
                calendar.setTimeInMillis(log.getDateTime());
                CharSequence equalStr = DateFormat.format(getResources().getString(R.string.date_time_format), calendar);
                getSupportActionBar().setSubtitle(equalStr);
            }else{
                calendar.setTimeInMillis(log.getDateTime());
                CharSequence equalStr = DateFormat.format(getResources().getString(R.string.date_format), calendar);
                getSupportActionBar().setSubtitle(equalStr);
            }
        }


        // Viewの初期化

        mRoot = (LinearLayout)findViewById(R.id.root);

        // 画像ギャラリーの初期化
        mPhotoGallery = (ThumbnailGridView) findViewById(R.id.grid_photo);

        // 画像がクリックされたときの処理
        mPhotoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PhotoActivity.class);
                // The adapter item is cast to String and passed to PhotoActivity as the photo path
                // under "PHOTO".
                intent.putExtra("PHOTO", (String) adapter.getItem(position));
                startActivity(intent);
            }
        });

        mProgress = findViewById(R.id.progress);

        // ログの日付を取得
        getLogTime();

        // 内部メディア、外部メディアの写真をすべて取得する
        update(this);
    }


    /**
     * The progress view is shown before the scan starts and is hidden only after the adapter is
     * set. If initView left no subtitle, as for file logs, only the count is shown; for 12 photos
     * that is the count label, then "12", then the unit string.
     */
    private synchronized void update(Activity activity) {
        mProgress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photoList = getPicturePath();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new LogAlbumAdapter(context, photoList);
                        mPhotoGallery.setAdapter(adapter);

                        String equalStr = (String)getSupportActionBar().getSubtitle();
                        String countStr = getString(R.string.text_label_log_album_Number_of_Photos) + Integer.toString(photoList.size()) + getString(R.string.text_label_log_album_Unit_Photos);
                        // サブタイトルが無い場合は写真数のみ表示する
                        getSupportActionBar().setSubtitle(equalStr != null ? equalStr + "  " + countStr : countStr);
                        mProgress.setVisibility(View.GONE);
                    }
                });

            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ここに来ることはない
    }


    /**
     * Internal images are read first, and external images only when storage is mounted. Each
     * non-null path goes through the private overload, which returns a Photo with a null path for
     * rejected images, so only photos in range are added.
     */
    public List<Photo> getPicturePath() {

        List<Photo> photos = new ArrayList<>();


        // 内部画像のパスを取得
        Uri imageUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        // 外部画像のパスを取得
        Uri imageUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Uriからカーソルオブジェクトを取得、画像のパスを取得。
        // SQLクエリのwhere句などが使用できる。
        String[] columns = {MediaStore.Images.Media.DATA};

        Cursor c = getContentResolver().query(imageUri, columns, null, null, null);
        // moveToFirst comes before the count check because the do-while reads a row before it
        // tests moveToNext, so it needs at least one row.
        c.moveToFirst();

        // 内部メディア
           if ( c.getCount() > 0 ) { // 0でない場合
               do {
                   String path = c.getString(0);
                   if (path != null) {
                    Photo photo = getPicturePath(path);
                       if (photo.getFilePath() != null) {
                           photos.add(photo);
                           android.util.Log.d("ファイルパス", c.getString(0));
                       }
                   }
               } while (c.moveToNext());
           }
           c.close();


        // 外部メディア
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            c = getContentResolver()
                    .query(imageUri2, columns, null, null, null);
            c.moveToFirst();

            if (c.getCount() > 0) {
                do {
                    if (c.getString(0) != null) {
                        Photo photo = getPicturePath(c.getString(0));
                        if(photo.getFilePath() != null) {
                            photos.add(photo);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return photos;
    }

    /**
     * Each failure case produces a Photo(null, null): no EXIF DateTime, a date outside the window,
     * or any exception while opening the file. The caller can then reject by checking getFilePath
     * alone.
     */
    private Photo getPicturePath(final String path){
        Photo photo;
        try {
            ExifInterface exif = new ExifInterface( path );

            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                if (isInDateRange(exif.getAttribute(ExifInterface.TAG_DATETIME))) {
                    photo = new Photo(path, exif);
                } else {
                    photo = new Photo(null, null);
                }
            } else {
                photo = new Photo(null, null);
            }
        }catch(Exception e){
            photo = new Photo(null, null);
        }
        return photo;
    }

    /**
     * The EXIF string is parsed with the date_time_second_format resource pattern, and a parse
     * failure counts as out of range. Both bounds are inclusive: for a manual log at time T, a
     * photo at exactly T + 86400000 is still accepted.
     */
    private Boolean isInDateRange(final String date) {
        Date photoDate;

        try {
            SimpleDateFormat df = new SimpleDateFormat(getResources().getString(R.string.date_time_second_format));
            photoDate = df.parse(date);
        }catch (Exception e){
            return false;
        }

        if (startDate.getTime() <= photoDate.getTime() && photoDate.getTime() <= endDate.getTime()) {
            return true;
        } else {
            return false;
        }
    }

    // ログの種類ごとに写真の撮影日時の範囲を設定する
    private void getLogTime(){
        // For example, a gps log at T gives a window of T - 28800000 to T + 28800000, which is 16
        // hours in all.
        if(log.getType() == Log.Type.manual.ordinal()) {
            // マニュアルの場合：登頂日から24時間
            startDate = new Date(log.getDateTime());
            endDate = new Date(log.getDateTime() + UNIX_24H);
        }
        else if(log.getType() == Log.Type.gps.ordinal()) {
            // GPSの場合：前後８時間
            startDate = new Date(log.getDateTime() - UNIX_GPS_MARGIN_TIME);
            endDate = new Date(log.getDateTime() + UNIX_GPS_MARGIN_TIME);
        }else{
            // それ以外の場合：開始の５時間前から、記録時間（分）の終了後５時間まで
            startDate     = new Date(log.getDateTime() - UNIX_GPX_MARGIN_TIME);
            // The window is anchored on getDateTime, not getStartTime, and getTime is taken as
            // minutes and converted with 60000 ms each. For a log with getTime 300, the end is T +
            // 18000000 + 18000000, which is T + 36000000, ten hours after T.
            endDate     = new Date(log.getDateTime() + (log.getTime() * UNIX_GPS_PLUS_TIME) + UNIX_GPX_MARGIN_TIME );
        }
    }
}
