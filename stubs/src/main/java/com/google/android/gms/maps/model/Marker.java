// Stand-in for Google Play services Maps: a marker on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private final String title;
    private final float zIndex;
    private final BitmapDescriptor icon;
    private final float anchorU, anchorV;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.position;
        title = options.title;
        zIndex = options.zIndex;
        // The icon and anchor are kept but never drawn, unlike a real marker.
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) { position = latLng; }

    public String getTitle() { return title; }

    public float getZIndex() { return zIndex; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public void remove() { map.remove(this); }
}
