/*
 * Stand-in for the fused location of Google Play services (not served): it hands on to the
 * platform LocationManager. See README, "Stand-ins".
 */
package com.google.android.gms.location;

public final class LocationRequest {
    final long intervalMillis;
    final float minUpdateDistanceMeters;

    LocationRequest(long intervalMillis, float minUpdateDistanceMeters) {
        this.intervalMillis = intervalMillis;
        this.minUpdateDistanceMeters = minUpdateDistanceMeters;
    }

    public static final class Builder {
        private long intervalMillis;
        private float minUpdateDistanceMeters;

        public Builder(long intervalMillis) { this.intervalMillis = intervalMillis; }
        public Builder setIntervalMillis(long intervalMillis) { this.intervalMillis = intervalMillis; return this; }
        public Builder setMinUpdateDistanceMeters(float meters) { this.minUpdateDistanceMeters = meters; return this; }
        public Builder setPriority(int priority) { return this; }
        public LocationRequest build() { return new LocationRequest(intervalMillis, minUpdateDistanceMeters); }
    }
}
