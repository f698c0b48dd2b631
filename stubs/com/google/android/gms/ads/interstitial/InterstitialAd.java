/*
 * Stand-in for an ad service (not served): no ad ever loads and no callback fires. See README,
 * "Stand-ins".
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {
    /** The load never completes: neither callback is called. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) { }

    public abstract void show(Activity activity);
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
