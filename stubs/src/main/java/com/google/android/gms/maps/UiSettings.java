// Stand-in for Google Play services Maps: the map's UI flags, kept only.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean zoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
}
