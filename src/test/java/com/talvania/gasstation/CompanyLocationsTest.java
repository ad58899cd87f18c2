/*
 * Robolectric tests that start CompanyLocationsActivity for a company id against the test server
 * and drive it without a rendered map. A tap goes straight to the map's stored marker click
 * listener, and the test reads back the information fragment's text fields and navigation intent.
 * One test walks a company's three locations and their working-hours layouts. The other covers an
 * empty result and two server failures.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.talvania.gasstation.api.response.CompanyLocation;
import com.talvania.gasstation.promotions.CompanyLocationsActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CompanyLocationsTest extends TestSupport {

    /**
     * The activity shows a toast both when loading succeeds and when it fails, so the first toast
     * marks the end of loading.
     */
    static CompanyLocationsActivity start(long companyId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyLocationsActivity.class)
                .putExtra("companyId", companyId).putExtra("activityTitle", "Talvania Petrol");
        CompanyLocationsActivity activity = Robolectric.buildActivity(CompanyLocationsActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** Taps the marker of the named location and returns the information panel it opens. */
    static View tap(CompanyLocationsActivity activity, List<Marker> markers, String name) {
        View map = activity.findViewById(R.id.companyLocationsMap);
        // Reads the map view's googleMap and its marker click listener through field, so a tap
        // needs no touch on screen.
        GoogleMap.OnMarkerClickListener listener = field(field(map, "googleMap"), "onMarkerClickListener");
        for (Marker marker : markers) {
            // Every marker whose CompanyLocation tag has the given name gets tapped; if none
            // matches, nothing is tapped.
            if (((CompanyLocation) marker.getTag()).getLocationName().equals(name)) {
                listener.onMarkerClick(marker);
            }
        }
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_company_location_info").getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void locationMarkersOpenTheirInformationAndNavigation() throws Exception {
        CompanyLocationsActivity activity = start(1);
        List<Marker> markers = field(activity.findViewById(R.id.companyLocationsMap), "markers");

        assertEquals("Talvania Petrol", activity.getTitle().toString());
        assertEquals("3 locations found", ShadowToast.getTextOfLatestToast());
        assertEquals(3, markers.size());

        View info = tap(activity, markers, "Talvania Slavija");
        assertEquals("Talvania Petrol", text(info, R.id.textViewCompanyName));
        assertEquals("Talvania Slavija", text(info, R.id.textViewLocationNameContent));
        // The address shows the street on one line and the city on the next.
        assertEquals("Trg Slavija 3\nBeograd", text(info, R.id.textViewAddressContent));
        assertEquals("011 555 0111", text(info, R.id.textViewPhoneContent));
        assertEquals("064 555 0111", text(info, R.id.textViewPhoneMobileContent));
        // Identical hours every day collapse to one "Every day" line; below, a weekday and weekend
        // split gives two lines, and differing days give one line each, each ending in a newline.
        assertEquals("Every day: 07:00-21:00", text(info, R.id.textViewWorkingHoursContent));
        info.findViewById(R.id.buttonNavigateTo).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("google.navigation:q=44.8027,20.4667", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        info = tap(activity, markers, "Talvania Novi Beograd");
        assertEquals("Mon-Fri: 06:00-22:00\nSat-Sun: 08:00-20:00", text(info, R.id.textViewWorkingHoursContent));
        info = tap(activity, markers, "Talvania Banjica");
        assertEquals("Mon: 06:00-20:00\nTue: 07:00-21:00\nWed: 06:00-20:00\nThu: 07:00-22:00\nFri: 06:00-23:00\n"
                + "Sat: 08:00-16:00\nSun: 09:00-13:00\n", text(info, R.id.textViewWorkingHoursContent));
    }

    @Test
    public void noLocationsAndServerErrorsShowTheirToasts() throws Exception {
        start(3);
        assertEquals("No locations found", ShadowToast.getTextOfLatestToast());
        try {
            // Runs the failure case twice, with status 500 and with null; both must show the same
            // toast and leave no markers.
            for (Integer status : new Integer[] {500, null}) {
                // start waits for any latest toast, so a leftover one would end its wait at once.
                ShadowToast.reset();
                breakServer(status);
                CompanyLocationsActivity activity = start(1);
                assertEquals("Server error, please try again later", ShadowToast.getTextOfLatestToast());
                assertTrue(((List<?>) field(activity.findViewById(R.id.companyLocationsMap), "markers")).isEmpty());
            }
        } finally {
            // Restores the normal server even when an assertion fails, so later tests do not
            // inherit a broken one.
            restoreServer();
        }
    }
}
