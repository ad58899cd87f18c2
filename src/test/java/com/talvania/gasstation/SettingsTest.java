/*
 * A single test that changes each setting in AdvancedSettingsActivity's PreferenceFragment while
 * MainActivity stays alive in the background, then checks its effect. It checks new station
 * queries in the server's request log (through LocationTest), the map's type and traffic, the
 * marker count, the private gnssModule field, and a language change that makes MainActivity start
 * over.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends TestSupport {

    @Test
    public void settingsChangesReachTheMap() throws Exception {
        // With the permission granted before setup, MainActivity sends its first station query
        // without asking, and the test waits for exactly that one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> LocationTest.stationQueries() == 1);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping MainActivity mirrors it going into the background behind the
        // settings screen, so the later location-source changes happen while it is stopped.
        controller.pause().stop();
        // Preference screens are placed in android.R.id.content, so the fragment is found there.
        PreferenceFragment settings = (PreferenceFragment) Robolectric.buildActivity(AdvancedSettingsActivity.class, intent)
                .setup().get().getFragmentManager().findFragmentById(android.R.id.content);

        ((ListPreference) settings.findPreference("fuel_type")).setValue("2");
        // setValue alone must start a new query with the changed parameter; the reply arrives on
        // the looper, hence waitFor.
        waitFor(() -> LocationTest.lastStationQuery().contains("fuel_type=2"));
        ((ListPreference) settings.findPreference("max_distance")).setValue("100");
        waitFor(() -> LocationTest.lastStationQuery().contains("rad=100"));

        // field reads the private googleMap of the TalvaniaMap view, so map settings can be
        // checked without touching the screen.
        GoogleMap map = field(activity.findViewById(R.id.talvaniaMap), "googleMap");
        ((ListPreference) settings.findPreference("map_type")).setValue("4");
        assertEquals(4, map.getMapType());
        ((CheckBoxPreference) settings.findPreference("map_show_traffic")).setChecked(false);
        assertFalse(map.isTrafficEnabled());

        // Turning the setting off takes the marker count from 7 to 6, at once and without a new
        // query.
        waitFor(() -> MapStationsTest.markers(activity).size() == 7);
        ((CheckBoxPreference) settings.findPreference("map_show_all_gas_stations")).setChecked(false);
        assertEquals(6, MapStationsTest.markers(activity).size());

        ((ListPreference) settings.findPreference("location_source")).setValue("2");
        // While the activity is stopped, gnssModule stays null whichever source is chosen.
        assertNull(field(activity, "gnssModule"));
        // Back to the internal GNSS while the map is stopped: GPS waits for its next start.
        ((ListPreference) settings.findPreference("location_source")).setValue("1");
        assertNull(field(activity, "gnssModule"));

        ((ListPreference) settings.findPreference("user_interface_language")).setValue("sr");
        // restart() sends the stopped activity through its restart and start callbacks. After the
        // language change it finishes itself, creates gnssModule again and starts a new
        // MainActivity, whose title shows the chosen language.
        controller.restart();
        assertTrue(activity.isFinishing());
        assertNotNull(field(activity, "gnssModule"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("Benzinske stanice", Robolectric.buildActivity(MainActivity.class, restart).setup().get().getSupportActionBar().getTitle());
    }
}
