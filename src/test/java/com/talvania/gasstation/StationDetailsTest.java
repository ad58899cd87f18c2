/*
 * Tapping a station's marker shows its details fragment with name, price, hours, cards, fuels and
 * service icons. Opening the navigation drawer then removes that fragment. The map and its markers
 * come from MapStationsTest.startMain, with data from the test server.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.talvania.gasstation.api.response.Fuel;
import com.talvania.gasstation.customview.TalvaniaMap;

import org.junit.Test;

public class StationDetailsTest extends TestSupport {

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not found.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAStationShowsItsDetailsUntilTheDrawerOpens() throws Exception {
        MainActivity activity = MapStationsTest.startMain();
        TalvaniaMap map = activity.findViewById(R.id.talvaniaMap);
        Marker marker = null;
        // Finds the marker by its "company: station" title; the last match wins. If none matches,
        // marker stays null and onMarkerClick fails.
        for (Marker m : MapStationsTest.markers(activity)) {
            if (m.getTitle().equals("Talvania Petrol: Talvania Centar")) {
                marker = m;
            }
        }

        // Calls the map's marker listener directly instead of tapping the map. The idle then runs
        // the work this posts, such as showing the fragment.
        map.onMarkerClick(marker);
        shadowOf(Looper.getMainLooper()).idle();

        View info = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_gas_station_info).getView();
        assertTrue(info.isShown());
        assertEquals("Talvania Petrol", text(info, R.id.textViewCompanyName));
        assertEquals("Talvania Centar", text(info, R.id.textViewStationName));
        // The price shown is for the current fuel type, with two decimals and the currency.
        assertEquals("1.56 EUR", text(info, R.id.textViewPrice));
        assertTrue(text(info, R.id.textViewPriceUpdated).startsWith("Updated: "));
        assertTrue(text(info, R.id.textViewWorkingHoursContent).startsWith("Every day: "));
        assertTrue(text(info, R.id.textViewCreditCards).startsWith("Cards accepted: "));
        ListView fuels = info.findViewById(R.id.listViewFuels);
        // The list holds all four of the station's fuels, Diesel first; the grid shows three
        // service icons.
        assertEquals(4, fuels.getAdapter().getCount());
        assertEquals("Diesel", ((Fuel) fuels.getAdapter().getItem(0)).getFuelName());
        assertEquals(3, ((android.widget.GridView) info.findViewById(R.id.iconsGrid)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressBarContainer).getVisibility());

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, so one idle is enough for the details fragment to be
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_gas_station_info));
    }
}
