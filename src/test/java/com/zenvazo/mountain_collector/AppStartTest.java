/*
 * Starts the app as a launcher would, under Robolectric on a fixed 360x640 dp screen with native
 * graphics so views can be drawn into a bitmap. The one test follows the launcher intent through
 * the splash to the main map. It checks that the mountain table has as many rows as the bundled
 * CSV has lines, and that the subtitle shows zero of that count collected. bundledRows reads the
 * bundled archive, printTexts walks the view tree and saveScreen renders the decor view to a PNG.
 */
package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvazo.mountain_collector.activity.MainActivity;
import com.zenvazo.mountain_collector.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 1 and the start: the launcher intent opens the splash, whose first-start work builds the
 * database and hands over to the main map. Prints what the main screen shows and saves its PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherStartsSplashWhichBuildsDatabaseAndOpensMainMap() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so this checks that the
        // splash is the entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        // The intent that the splash started is returned and used to build the main activity, as
        // the system would.
        Intent next = TestApp.runSplash(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MountainCollectorDatabase db = TestApp.database();
        assertEquals(bundledRows("mountain.csv"), db.getMountainCount());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestApp.idle();
        AppCompatActivity activity = main;
        // String.valueOf turns a missing subtitle into "null", so a failure shows as a mismatch,
        // not a NullPointerException.
        String subtitle = String.valueOf(activity.getSupportActionBar().getSubtitle());
        assertEquals("(0/" + db.getMountainCount() + ")", subtitle);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + subtitle);
        printTexts(main.getWindow().getDecorView());
        File png = saveScreen(main.getWindow().getDecorView(), "main.png");
        System.out.println("Screen: " + png.getPath());
    }

    /**
     * The asset named like a database is read as a zip archive; the named entry's lines are
     * counted by splitting on newlines. Trailing empty strings are dropped by split, so a final
     * newline adds no row, and a header line, if any, would count as a row.
     */
    private static int bundledRows(String table) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("mountain_collector.db");
             ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals(table)) {
                    return new String(zip.readAllBytes(), "UTF-8").split("\n").length;
                }
            }
        }
        // Reached only when the archive has no entry of that name.
        throw new AssertionError(table + " not bundled");
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped with their whole subtree, so only text a user could
        // see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    static File saveScreen(View decor, String name) throws Exception {
        // The bitmap takes the decor view's laid-out size; a view not yet laid out would have zero
        // size and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run, and mkdirs creates the
        // folders on the first save.
        File png = new File("target/screens/" + name);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect; the assertion fails if the
            // encoder reports an error.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return png;
    }
}
