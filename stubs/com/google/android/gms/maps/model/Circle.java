/*
 * Stand-in for the map renderer of Google Play services (not served): it keeps what the app gives
 * it and draws nothing. See README, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final CircleOptions options;

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getCenter() { return options.center; }
    public void setCenter(LatLng center) { options.center = center; }
    public double getRadius() { return options.radius; }
    public void remove() { owner.remove(this); }
}
