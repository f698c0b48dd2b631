package com.zenvazo.mountain_collector;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.zenvazo.mountain_collector.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Shared steps of the tests: the splash's first start, and waiting for the app's worker threads. */
final class TestApp {

    static MountainCollectorDatabase database() {
        return ((MountainCollector) RuntimeEnvironment.getApplication()).getMountainCollectorDatabase();
    }

    /** Lets the splash's delay pass and its worker thread finish; returns the intent it started. */
    static Intent runSplash(Activity splash) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        return next;
    }

    /** The first start as the launcher makes it: the splash builds the database; returns the main intent. */
    static Intent firstStart() throws InterruptedException {
        return runSplash(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Starts the activity for the intent and lets its first frame be laid out. */
    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        frame(activity);
        return activity;
    }

    /** The map of the activity's map fragment, as the app's own callbacks get it. */
    static GoogleMap map(Activity activity) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** The next frame, as a closing menu or dialog brings one: a layout pass, then idle. */
    static void frame(Activity activity) throws InterruptedException {
        activity.getWindow().getDecorView().requestLayout();
        idle();
    }

    /** A tap on the item of the latest dialog's list that reads label. */
    static void chooseItem(String label) throws InterruptedException {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The text of the snackbar under root, or null. */
    static String snackbar(android.view.View root) {
        android.widget.TextView text = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Lets a snackbar that a test leaves showing time out. Robolectric drops its timeout between tests,
     * and a later test's snackbar would wait behind it, held only weakly, and be lost to a GC.
     */
    static void snackbarTimesOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Runs the main looper until the app's worker threads have posted back and gone quiet. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
