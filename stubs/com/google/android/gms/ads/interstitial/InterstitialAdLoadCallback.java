/*
 * Stand-in for an ad service (not served): no ad ever loads and no callback fires. See README,
 * "Stand-ins".
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) { }
    public void onAdFailedToLoad(LoadAdError loadAdError) { }
}
