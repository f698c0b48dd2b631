/*
 * Stand-in for the fused location of Google Play services (not served): it hands on to the
 * platform LocationManager. See README, "Stand-ins".
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
