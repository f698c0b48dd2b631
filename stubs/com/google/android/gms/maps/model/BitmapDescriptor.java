/*
 * Stand-in for the map renderer of Google Play services (not served): it keeps what the app gives
 * it and draws nothing. See README, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
