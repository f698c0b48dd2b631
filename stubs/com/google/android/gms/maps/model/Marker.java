/*
 * Stand-in for the map renderer of Google Play services (not served): it keeps what the app gives
 * it and draws nothing. See README, "Stand-ins".
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() { return options.position; }
    public String getTitle() { return options.title; }
    public boolean isVisible() { return options.visible; }
    public void setVisible(boolean visible) { options.visible = visible; }
    public void showInfoWindow() { }
    public void remove() { owner.remove(this); }
}
