/*
 * Stand-in for the fused location of Google Play services (not served): it hands on to the
 * platform LocationManager. See README, "Stand-ins".
 */
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() { return location; }
}
