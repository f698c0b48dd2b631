/*
 * Stand-in for the map renderer of Google Play services (not served): it keeps what the app gives
 * it and draws nothing. See README, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final PolygonOptions options;

    public Polygon(List<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() { return options.points; }
    public int getFillColor() { return options.fillColor; }
    public void remove() { owner.remove(this); }
}
