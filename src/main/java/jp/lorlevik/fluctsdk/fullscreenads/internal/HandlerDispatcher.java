/*
 * Runs each dispatched Runnable once on the given Handler after a fixed 100 ms delay; this is the
 * VastProgressTracker.Dispatcher that VastPlayer builds from its Handler.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.os.Handler;

public class HandlerDispatcher implements VastProgressTracker.Dispatcher {
    public static final int INTERVAL_MS = 100;

    public final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatch(Runnable runnable) {
        handler.postDelayed(runnable, INTERVAL_MS);
    }
}
