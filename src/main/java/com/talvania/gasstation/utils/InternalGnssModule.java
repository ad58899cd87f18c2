/*
 * Wraps the Google Play services fused location provider and reports fixes to the context that
 * created it, which must implement InternalGnssModuleListener. Construction seeds a reference
 * location from saved preferences. startInternalGnss builds and connects a GoogleApiClient, then
 * onConnected requests updates every 5 seconds. Each fix goes to the marker callback, while only
 * fixes far enough from the reference, as judged by isLocationGood, reach
 * onInternalGnssLocationChanged. stopInternalGnss removes the updates and drops the client, so a
 * later start builds a fresh one.
 */
package com.talvania.gasstation.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class InternalGnssModule implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private static final String TAG = "InternalGnssModule";
    private Context context = null;
    private LocationRequest locationRequest;

    private Location lastLocation;
    private Location currentLocation;
    InternalGnssModuleListener listener;

    private GoogleApiClient googleApiClient = null;
    LocationManager locationManager;

    /**
     * Set by setInitialLocation in the constructor and by the first unconditional fix in
     * onLocationChanged; while false, the next fix is forwarded without a distance check.
     */
    boolean initialLocationSet = false;

    /**
     * Reference point for the distance filter: it starts at the saved coordinates and moves only
     * when a fix is forwarded.
     */
    Location lastKnownLocation = null;

    public InternalGnssModule(Context context) {
        this.context = context;
        try {
            // The context doubles as the listener; any other context fails here with a
            // ClassCastException before a location is seeded.
            listener = (InternalGnssModuleListener) this.context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    " must implement InternalGnssModuleListener");
        }
        setInitialLocation();
    }

    public void setInitialLocation() {
        if (!initialLocationSet) {
            // get latest location from settings
            Double lat = Double.parseDouble(PreferenceManager
                    .getDefaultSharedPreferences(context).getString(
                            "last_location_latitude", "44.802494"));
            Double lon = Double.parseDouble(PreferenceManager
                    .getDefaultSharedPreferences(context).getString(
                            "last_location_longitude", "20.452800"));

            Location location = new Location("last");
            location.setLatitude(lat);
            location.setLongitude(lon);

            initialLocationSet = true;
            lastKnownLocation = new Location(location);
        }
    }

    public void startInternalGnss() {
        // Runs only while no client exists and only with fine location permission; without that
        // permission nothing is built and no fixes arrive.
        if (googleApiClient == null) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                buildGoogleApiClient();
                // locationRequest has to exist before connect, because onConnected hands it to
                // requestLocationUpdates.
                createLocationRequest();
                googleApiClient.connect();
            }
        }
    }

    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000); // 5 seconds
        locationRequest.setFastestInterval(5000); // 5 seconds
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, locationRequest, this);
        }
    }

    public void stopInternalGnss() {
        if (googleApiClient != null) {
            // Updates are removed while the client is still connected; nulling the field lets
            // startInternalGnss build a new client.
            stopLocationUpdates();
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    protected void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);
            if (lastLocation != null) {
            }
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix goes to the marker callback, whatever its distance from the reference.
        listener.onInternalGnssLocationChangedForMarker(location);

        if (!initialLocationSet) {
            listener.onInternalGnssLocationChanged(location);
            initialLocationSet = true;
            lastKnownLocation = new Location(location);
        } else {// check location
            // Later fixes are forwarded only when isLocationGood accepts them, which also moves
            // the reference.
            boolean isGood = isLocationGood(location);
            if (isGood) {
                listener.onInternalGnssLocationChanged(location);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Callbacks the owning context implements: onInternalGnssLocationChangedForMarker receives
     * every fix. onInternalGnssLocationChanged receives the first fix while no reference is set,
     * and after that only fixes beyond the distance threshold.
     */
    public interface InternalGnssModuleListener {
        public void onInternalGnssLocationChanged(Location location);

        public void onInternalGnssLocationChangedForMarker(Location location);
    }

    /**
     * Reads max_distance in kilometres from preferences, default "100", giving 100000 m, and
     * compares it with distanceTo in metres. Example: a fix 120 km from the reference is good and
     * becomes the new reference, while one 50 km away is rejected and the reference stays. A
     * non-integer preference makes parseInt throw.
     */
    public boolean isLocationGood(Location location) {
        boolean isGood = false;
        int max_distance = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(context).getString("max_distance",
                        "100")) * 1000;
        float distance = location.distanceTo(lastKnownLocation);
        if (distance > max_distance) {
            isGood = true;
            lastKnownLocation = new Location(location);
        }
        return isGood;
    }
}
