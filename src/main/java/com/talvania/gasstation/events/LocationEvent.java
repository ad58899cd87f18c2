/*
 * Event carrying one map coordinate, fixed at construction by the final field.
 */
package com.talvania.gasstation.events;

import com.google.android.gms.maps.model.LatLng;

public class LocationEvent {
    public final LatLng latLng;

    public LocationEvent(LatLng latLng) {
        this.latLng = latLng;
    }

}
