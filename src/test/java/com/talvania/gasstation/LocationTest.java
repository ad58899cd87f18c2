/*
 * Robolectric tests of how location reaches the map: simulated GPS fixes, the permission request
 * and long presses on the map. Each fix moves the current-location marker and saves its latitude
 * to preferences. The station list is queried again only after a move far enough. Long presses act
 * only with a particular location_source. Query counts come from the test server's request log.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talvania.gasstation.customview.TalvaniaMap;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import server.GasStationServer;

public class LocationTest extends TestSupport {

    /**
     * Null until the app has saved a location.
     */
    static String savedLatitude() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("last_location_latitude", null);
    }

    static LatLng currentLocation(MainActivity activity) {
        Marker marker = field(activity.findViewById(R.id.talvaniaMap), "currentLocationMarker");
        return marker.getPosition();
    }

    static long stationQueries() {
        return GasStationServer.requests.stream().filter(r -> r.startsWith("/gas_stations/get_list")).count();
    }

    static String lastStationQuery() {
        // reduce keeps the last matching request; get throws if there was none.
        return GasStationServer.requests.stream().filter(r -> r.startsWith("/gas_stations/get_list")).reduce((a, b) -> b).get();
    }

    static void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamps the fix with the current wall and elapsed-realtime clocks so it reads as fresh.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Moves the clock on six seconds so consecutive fixes are spaced apart in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
    }

    @Test
    public void gpsFixesMoveTheMarkerAndFarOnesQueryAgain() throws Exception {
        // Granted before start so the activity can begin GPS updates during startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("max_distance", "50").commit();
        MainActivity activity = MapStationsTest.startMain();

        gpsFix(45.2, 20.46);
        waitFor(() -> currentLocation(activity).latitude == 45.2);
        assertEquals("45.2", savedLatitude());
        // The first fix moves the marker but does not query again: the count is still the startup
        // query alone.
        assertEquals(1, stationQueries());

        gpsFix(45.2671, 19.8335);
        // With max_distance at "50", this fix lies far enough from the first to trigger a second
        // query carrying its coordinates.
        waitFor(() -> stationQueries() == 2);
        assertEquals("45.2671", savedLatitude());
        assertTrue(lastStationQuery().contains("lat=45.2671&lng=19.8335"));
        assertEquals(45.2671, currentLocation(activity).latitude, 0);
    }

    @Test
    public void withoutPermissionTheAppAsksAndAGrantStartsGps() throws Exception {
        MainActivity activity = MapStationsTest.startMain();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without permission no gnssModule is made, so nothing listens for fixes until the grant.
        assertEquals(null, field(activity, "gnssModule"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Plays the system's reply to request code 1 after granting the permission on the shadow.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the grant posted to the main looper before the next fix arrives.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        gpsFix(44.79, 20.44);
        waitFor(() -> currentLocation(activity).latitude == 44.79);
    }

    @Test
    public void longPressSetsTheLocationOnlyWhenSetManually() throws Exception {
        MainActivity activity = MapStationsTest.startMain();
        TalvaniaMap map = activity.findViewById(R.id.talvaniaMap);

        map.onMapLongClick(new LatLng(44.7, 20.3));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, savedLatitude());
        // With the default location_source the long press saves nothing and adds no query beyond
        // the startup one.
        assertEquals(1, stationQueries());

        // With location_source set to "2", the same press saves the point and queries stations
        // there.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("location_source", "2").commit();
        map.onMapLongClick(new LatLng(44.7, 20.3));
        waitFor(() -> stationQueries() == 2);
        assertEquals("44.7", savedLatitude());
        assertTrue(lastStationQuery().contains("lat=44.7&lng=20.3"));
        assertEquals(44.7, currentLocation(activity).latitude, 0);
    }
}
