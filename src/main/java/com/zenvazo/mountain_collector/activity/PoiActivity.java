/*
 * Shows the details of one point of interest such as a hut, rest area, toilet, tent site or water
 * source. Callers open it through start, which puts the Poi into the intent and starts the screen
 * with a scene transition. onCreate only sets the layout and toolbar. onResume calls updateData,
 * which takes the Poi's id from the intent extra and fetches the current row from the application
 * database on a new thread. On the UI thread it then fills the toolbar title, image, text fields,
 * type label and icon, and facility rows. Pictures are downloaded by ImageGetTask from the base
 * URL plus the stored file name.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.model.Poi;
import com.zenvazo.mountain_collector.util.FlurryLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Detail screen for one POI passed in the intent. Each onResume reloads the POI from the database.
 */
public class PoiActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    // フィールド
    private Context context;

    // 画像のベースURL
    final String O_URL = "https://poi-images.example/poi_picture/";

    // 定数
    public static final String EXTRA_POI = "p";
    /**
     * Facility fields at or above this value count as present; the tent field also uses larger
     * values as a count.
     */
    public static final int STATUS_HAVE = 1;
    /**
     * State codes read from getState, combined with the type to pick a label and icon.
     */
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_PERIOD = 2;
    public static final int TYPE_CLOSED = 3;

    /**
     * Type codes read from getType. Values 1 and 2 repeat the state codes above but are compared
     * against a different field.
     */
    public static final int TYPE_MANNED = 1;
    public static final int TYPE_UNMANNED = 2;
    public static final int TYPE_ROUND = 1;
    public static final int TYPE_ESCAPE = 2;

    /**
     * Types 3 and 4 and 11 to 13 each map to their own label and icon in updateData.
     */
    public static final int TYPE_REST = 3;

    public static final int TYPE_HOTEL = 4;

    public static final int TYPE_REST_ROOM = 11;
    public static final int TYPE_TENT = 12;
    public static final int TYPE_WATER = 13;

    /**
     * Entry point for other screens. The Poi goes in as an intent extra under EXTRA_POI, and the
     * bundle from makeSceneTransitionAnimation is passed as the start options.
     */
    public static void start(Activity activity, final Poi poi) {
        Intent intent = new Intent(activity, PoiActivity.class);
        intent.putExtra(EXTRA_POI, poi);
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
    }

    /**
     * 起動時の処理
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // No data is loaded here; the first fill happens when onResume runs.
        super.onCreate(savedInstanceState);

        // レイアウトをセット
        setContentView(R.layout.activity_poi);

        // コンテキストを設定
        context = this;


        // ビューを初期化する
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an event named after the class each time the screen resumes, before the reload.
        FlurryLogger.logEvent(this.getClass().getSimpleName() + " onResume");

        // データ更新
        updateData(this);

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * ビューを初期化する
     */
    private void initView() {
        // ツールバー
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so that updateData can set its title and subtitle
        // later.
        setSupportActionBar(toolbar);

        //  戻るボタンを有効化する
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * POIデータの取得と表示
     */
    private void updateData(final Activity activity) {

        // Each call starts a plain thread for the database read. Only the view updates go back
        // through runOnUiThread, since views may only be touched on the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Databaseからデータ取得
                final Poi poi = ((MountainCollector) getApplication()).getMountainCollectorDatabase().getPoi(getPoi().getId());

                // UIスレッドで表示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // アクションバーにテキストセット
                        final ActionBar ac = ((AppCompatActivity) activity).getSupportActionBar();

                        // スマホを日本語に設定しているか判定
                        if (Locale.getDefault().getLanguage() != Locale.JAPANESE.getLanguage()) {
                            // When the device language is not Japanese, the English name is the
                            // title and the Japanese name is the subtitle in parentheses.
                            // Otherwise the name is the title and the getRuby value is the
                            // subtitle.
                            ac.setTitle(poi.getEnglish());
                            ac.setSubtitle("(" + poi.getName() + ")");
                        }else {
                            ac.setTitle(poi.getName());
                            ac.setSubtitle("(" + poi.getRuby() + ")");
                        }

                        // 画像がある場合
                        if(!poi.getPicture().equals("")){
                            // サーバーから画像を取得
                            ImageView imageView = (ImageView)findViewById(R.id.image);
                            // An empty picture name shows the bundled default image. Otherwise the
                            // file name is appended to O_URL and fetched in the background by
                            // ImageGetTask.
                            new ImageGetTask(imageView).execute(O_URL + poi.getPicture());
                        }else{
                            // デフォルト画像の表示
                            ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.poi_picture_default);
                        }

                        ((TextView)findViewById(R.id.text_name)).setText(poi.getName());

                        ((TextView)findViewById(R.id.text_latitude)).setText(Double.toString(poi.getLatitude()));

                        ((TextView)findViewById(R.id.text_longitude)).setText(Double.toString(poi.getLongitude()));

                        ((TextView)findViewById(R.id.text_altitude)).setText(Integer.toString(poi.getAltitude()));

                        ((TextView)findViewById(R.id.text_Area)).setText(poi.getArea_name());

                        ((TextView)findViewById(R.id.text_capacity)).setText(Integer.toString(poi.getCapacity()));

                        // The label and icon depend on type and state; for example, type 1 with
                        // state 2 shows the period text and the second hut icon. Types 2 and 3
                        // handle only states 1 and 2, and types 4 and 11 to 13 ignore state. Any
                        // other combination leaves the layout's default label and icon.
                        if(poi.getType() == TYPE_MANNED){
                            if(poi.getState() == TYPE_OPEN){
                                ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_hut_year);
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.hut1_icon_76px);
                            }else if(poi.getState() == TYPE_PERIOD){
                                ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_hut_period);
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.hut2_icon_76px);
                            }else if(poi.getState() == TYPE_CLOSED){
                                ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_hut_closed);
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.hut3_icon_76px);
                            }
                        }else if(poi.getType() == TYPE_UNMANNED){
                            if(poi.getState() == TYPE_OPEN){
                                ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_shelter_manned);
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.refuge_hut1_icon_76px);
                            }else if(poi.getState() == TYPE_PERIOD){
                                ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_shelter_unmanned);
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.refuge_hut2_icon_76px);
                            }
                        }else if(poi.getType() == TYPE_REST){
                            if(poi.getState() == TYPE_OPEN){
                                ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_restplace_manned);
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.rest_area1_icon_76px);
                            }else if(poi.getState() == TYPE_PERIOD){
                                ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_restplace_unmanned);
                                ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.rest_area2_icon_76px);
                            }
                        }else if(poi.getType() == TYPE_HOTEL){
                            ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_hotel);
                            ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.hotel_icon_76px);
                        }else if(poi.getType() == TYPE_REST_ROOM){
                            ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_restroom);
                            ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.toilet_icon_76px);
                        }else if(poi.getType() == TYPE_TENT){
                            ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_tent);
                            ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.tent_icon_76px);
                        }else if(poi.getType() == TYPE_WATER){
                            ((TextView)findViewById(R.id.label_included_format)).setText(R.string.text_poi_water);
                            ((ImageView)findViewById(R.id.imageView3)).setImageResource(R.drawable.water_place_icon_76px);
                        }



                        // For restroom, water, spa and food, a value of 1 or more shows the yes
                        // text, and 0 or less hides both the label and the value.
                        if(poi.getRestroom() >= STATUS_HAVE){
                            ((TextView)findViewById(R.id.text_restroom)).setText(R.string.text_yes);
                        }else{
                            ((TextView)findViewById(R.id.label_restroom)).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.text_restroom)).setVisibility(View.GONE);
                        }

                        if(poi.getWater() >= STATUS_HAVE){
                            ((TextView)findViewById(R.id.text_water)).setText(R.string.text_yes);
                        }else{
                            ((TextView)findViewById(R.id.label_water)).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.text_water)).setVisibility(View.GONE);
                        }

                        // The tent field has three cases. Exactly 1 shows yes and hides the unit;
                        // 0 or below hides the whole row; 2 or more shows the number with its
                        // unit, so 5 is shown as "5" next to the unit text.
                        if(poi.getTent() == STATUS_HAVE){
                            ((TextView)findViewById(R.id.text_tent)).setText(R.string.text_yes);
                            ((TextView)findViewById(R.id.unit_tent)).setVisibility(View.GONE);
                        }else if(poi.getTent() <= STATUS_HAVE){
                            ((TextView)findViewById(R.id.label_tent)).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.text_tent)).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.unit_tent)).setVisibility(View.GONE);
                        }else{
                            ((TextView)findViewById(R.id.text_tent)).setText(Integer.toString(poi.getTent()));
                        }

                        if(poi.getSpa() >= STATUS_HAVE){
                            ((TextView)findViewById(R.id.text_spa)).setText(R.string.text_yes);
                        }else{
                            ((TextView)findViewById(R.id.label_spa)).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.text_spa)).setVisibility(View.GONE);
                        }

                        if(poi.getFood() >= STATUS_HAVE){
                            ((TextView)findViewById(R.id.text_food)).setText(R.string.text_yes);
                        }else{
                            ((TextView)findViewById(R.id.label_food)).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.text_food)).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * インテントからPOIデータを取得
     *
     * @return Poi
     */
    private Poi getPoi() {
        // Reads the Poi from the intent extras on each call; only its id is used, to fetch the
        // current row.
        getIntent();
        final Poi poi = (Poi) getIntent().getExtras().get(EXTRA_POI);
        return (Poi) getIntent().getExtras().get(EXTRA_POI);
    }

    /**
     * Downloads one image URL on a background thread and sets the result on the given ImageView on
     * the UI thread.
     */
    class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView image;

        public ImageGetTask(ImageView image) {
            this.image = image;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // Opens the URL with default settings and decodes the whole stream into a bitmap;
                // any IOException yields null.
                InputStream is = new URL(params[0]).openStream();
                Bitmap image = BitmapFactory.decodeStream(is);
                is.close();
                return image;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result from a failed download or decode is set as well, which clears the
            // image view.
            image.setImageBitmap(result);
        }
    }
}
