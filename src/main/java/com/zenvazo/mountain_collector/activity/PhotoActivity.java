/*
 * Full-screen viewer for a single photo file whose path arrives in the PHOTO extra. onCreate
 * decodes the file at reduced size, rotates it with a matrix built from the file's EXIF data, and
 * puts it into a pinch-zoom image view. A single tap switches between full-screen and normal
 * system UI, and mViewMode tracks which one is showing. An exception during the EXIF read, the
 * rotation or the listener setup ends in a short error toast, and the image is not shown.
 */
package com.zenvazo.mountain_collector.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.util.FlurryLogger;
import com.zenvazo.mountain_collector.util.PhotoRotatedMatrix;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/*
写真詳細Activity
*/
public class PhotoActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which callers put the file path.
     */
    public static final String EXTRA_PHOTO = "PHOTO";

    // ファイルパス
    private String filePath = null;

    // 表示モード(フルスクリーン/戻る表示)
    private int mViewMode = VIEW_MODE_FULL;
    /**
     * mViewMode holds one of these two values; it starts at VIEW_MODE_FULL to match the flags set
     * in onCreate.
     */
    private static final int VIEW_MODE_FULL = 0;
    private static final int VIEW_MODE_DEFF = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why the title and
        // full-screen flags are set first.
        super.onCreate(savedInstanceState);

        // リクエスト：タイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // フルスクリーン表示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo);


        // ナビゲーションバーとステータスバーを隠す
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);


        // Intent受け取り
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle must be present, and the path is read from it as a String.
        filePath = (String)bundle.get(PhotoActivity.EXTRA_PHOTO);

        ImageViewTouch imageView = (ImageViewTouch) findViewById(R.id.imageView);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps every fourth pixel in each direction, so a 4000 by 3000 photo
        // becomes a 1000 by 750 bitmap, a sixteenth of the memory.
        options.inSampleSize = 4;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        // If decoding failed, bmp is null and the width read below throws, which the catch turns
        // into the error toast.
        try {

            ExifInterface exifInterface = new ExifInterface(filePath);
            Matrix matrix = PhotoRotatedMatrix.getRotatedMatrix(exifInterface);

            // Applies the EXIF-derived rotation to the whole bitmap with filtering; the rotated
            // copy is shown, not bmp.
            Bitmap bmp2 = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);

            imageView.setImageBitmap(bmp2);

            imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    // Leaving full screen clears the window flag and shows the system bars.
                    // Returning restores the flag and hides the navigation bar in immersive mode.
                    if(mViewMode == VIEW_MODE_FULL) {
                        // 通常表示
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        mViewMode = VIEW_MODE_DEFF;

                    }else{
                        // フルスクリーン表示
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        mViewMode = VIEW_MODE_FULL;
                    }
                }
            });

            imageView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
                @Override
                public void onDoubleTap() {

                }
            });
            imageView.setOnDrawableChangedListener(new ImageViewTouchBase.OnDrawableChangeListener() {
                @Override
                public void onDrawableChanged(final Drawable drawable) {

                }
            });

        }catch (Exception e){
            Toast.makeText(PhotoActivity.this,"IMAGELOAD ERROR",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 構成変更時の処理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an event named after the class, here "PhotoActivity onResume", each time the screen
        // resumes.
        FlurryLogger.logEvent(this.getClass().getSimpleName() + " onResume");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
