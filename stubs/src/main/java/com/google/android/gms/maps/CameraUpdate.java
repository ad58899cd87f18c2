// Stand-in for Google Play services Maps: a camera move; a NaN zoom keeps the current zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(target, Float.isNaN(zoom) ? from.zoom : zoom);
    }
}
