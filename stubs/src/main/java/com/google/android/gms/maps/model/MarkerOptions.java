// Stand-in for Google Play services Maps: settings for a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    float zIndex;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }

    public MarkerOptions title(String text) { title = text; return this; }

    public MarkerOptions zIndex(float z) { zIndex = z; return this; }

    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }

    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
}
