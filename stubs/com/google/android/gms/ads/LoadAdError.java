/*
 * Stand-in for an ad service (not served): no ad ever loads and no callback fires. See README,
 * "Stand-ins".
 */
package com.google.android.gms.ads;

public final class LoadAdError {
}
