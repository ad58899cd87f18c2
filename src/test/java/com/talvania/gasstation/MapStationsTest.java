/*
 * Robolectric tests of the stations on the main map; other tests also use its startMain, markers
 * and prices. They check how many stations become markers and each marker's price text, z-index
 * and price-band image. They also check what hiding stations without a price leaves out, and the
 * toasts for server failures.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.talvania.gasstation.api.response.GasStation;
import com.talvania.gasstation.customview.TalvaniaMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MapStationsTest extends TestSupport {

    static MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first toast, which ends the load in both the success and the failure
        // tests.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    static List<Marker> markers(MainActivity activity) {
        return field(activity.findViewById(R.id.talvaniaMap), "markers");
    }

    /** Marker title to the price text drawn on it. */
    static Map<String, String> prices(MainActivity activity) {
        Map<String, String> prices = new HashMap<>();
        for (Marker marker : markers(activity)) {
            // The false flag gives the bare price text compared below, such as "1.52", or "--"
            // when there is none.
            prices.put(marker.getTitle(), ((GasStation) marker.getTag()).getFuelPrice(activity.fuelType, false));
        }
        return prices;
    }

    @Test
    public void stationsWithinTheRadiusBecomeMarkersByPriceBand() throws Exception {
        MainActivity activity = startMain();
        TalvaniaMap map = activity.findViewById(R.id.talvaniaMap);

        assertEquals("6 stations found", ShadowToast.getTextOfLatestToast());
        // The progress bar's container must be hidden once the load has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressBarContainer).getVisibility());
        Map<String, String> prices = prices(activity);
        assertEquals(6, prices.size());
        assertEquals("1.52", prices.get("Talvania Petrol: Talvania Novi Beograd"));
        assertEquals("--", prices.get("Citygas: Citygas Autogas Zemun"));
        for (Marker marker : markers(activity)) {
            GasStation station = (GasStation) marker.getTag();
            Double price = station.getFuelPriceDouble(1);
            // Priced markers sit at z-index 20 and unpriced ones at 10, so priced ones draw on
            // top.
            assertEquals(price == null ? 10f : 20f, marker.getZIndex(), 0f);
            // Bands use fuel type 1's price: under 1.6 is low, under 1.7 medium, anything else
            // high; so 1.52 is low and 1.64 medium.
            int expected = price == null ? R.drawable.custom_marker_gas_station
                    : price < 1.6 ? R.drawable.custom_marker_gas_station_low
                    : price < 1.7 ? R.drawable.custom_marker_gas_station_medium
                    : R.drawable.custom_marker_gas_station_high;
            assertEquals(station.getStationName(), expected, map.getMarkerImage(station));
        }
    }

    @Test
    public void stationsWithoutAPriceAreLeftOutWhenNotShowingAll() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("map_show_all_gas_stations", false).commit();
        MainActivity activity = startMain();

        // Only the station without a price drops out, leaving 5 of the 6.
        assertEquals(5, markers(activity).size());
        assertFalse(prices(activity).containsValue("--"));
    }

    @Test
    public void serverErrorsShowTheirToasts() throws Exception {
        try {
            breakServer(500);
            startMain();
            // The suffixes tell the two failures apart: (1) for status 500, (2) for
            // breakServer(null).
            assertEquals("Server error, please try again later(1)", ShadowToast.getTextOfLatestToast());

            // Clearing the toast makes startMain wait for the new one instead of seeing the last.
            ShadowToast.reset();
            breakServer(null);
            startMain();
            assertEquals("Server error, please try again later(2)", ShadowToast.getTextOfLatestToast());
        } finally {
            restoreServer();
        }
    }
}
