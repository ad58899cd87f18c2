/*
 * Robolectric tests of the loyalty card selector opened from the map, checked through its rendered
 * rows and the prices on the markers. Each test turns apply_discounts on and waits for the
 * database sync before using the selector. The price pairs give the discounts: Talvania Gold takes
 * 0.10 off Talvania stations and NordOil Club takes 0.04 off NordOil.
 */
package com.talvania.gasstation;

import static com.talvania.gasstation.MapStationsTest.prices;
import static com.talvania.gasstation.MapStationsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

public class LoyaltyCardsTest extends TestSupport {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the map and waits for the local store to be synced from the server. */
    static MainActivity startSynced() throws Exception {
        MainActivity activity = startMain();
        // The sync time key marks a finished sync, so cards exist before the selector opens.
        waitFor(() -> prefs().contains("database_last_sync_time"));
        return activity;
    }

    static ListView cards(MainActivity activity) {
        LoyaltyCardsFragment fragment = (LoyaltyCardsFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_loyalty_cards");
        return fragment.getView().findViewById(R.id.listViewLoyaltyCards);
    }

    /** The names of the listed cards, each with " *" when its row is highlighted. */
    static List<String> rows(ListView list) {
        int accent = ContextCompat.getColor(list.getContext(), R.color.colorAccent);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter with no view to reuse, so the check sees freshly
            // bound rows.
            View row = list.getAdapter().getView(i, null, list);
            // A row counts as selected only when its background is a solid colorAccent fill.
            boolean selected = row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == accent;
            rows.add(((TextView) row.findViewById(R.id.textViewLoyaltyCardName)).getText() + (selected ? " *" : ""));
        }
        return rows;
    }

    @Test
    public void selectedCardDiscountsThePricesOnTheMap() throws Exception {
        prefs().edit().putBoolean("apply_discounts", true).commit();
        MainActivity activity = startSynced();

        shadowOf(activity).clickMenuItem(R.id.action_loyalty_cards);
        ListView list = cards(activity);
        assertEquals(Arrays.asList("Talvania Silver", "Talvania Gold", "NordOil Club"), rows(list));
        // Taps position 1, Talvania Gold; the listener reads only the position, so the view
        // argument may be null.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Talvania Silver", "Talvania Gold *", "NordOil Club"), rows(list));

        activity.findViewById(R.id.buttonClose).performClick();
        // Waits until the container above the map is empty, so the prices read below are the
        // refreshed ones.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_above) == null);
        // Gold takes Centar from 1.56 to 1.46 and Novi Beograd from 1.52 to 1.42; NordOil has no
        // card selected and stays at 1.64.
        assertEquals("1.46", prices(activity).get("Talvania Petrol: Talvania Centar"));
        assertEquals("1.42", prices(activity).get("Talvania Petrol: Talvania Novi Beograd"));
        assertEquals("1.64", prices(activity).get("NordOil: NordOil Autokomanda"));

        // Switching discounts off shows the full 1.56 again without reopening the selector or
        // restarting.
        prefs().edit().putBoolean("apply_discounts", false).commit();
        assertEquals("1.56", prices(activity).get("Talvania Petrol: Talvania Centar"));
    }

    @Test
    public void aCardIsItsCompanysOnlySelectionAndTappingItAgainClearsIt() throws Exception {
        prefs().edit().putBoolean("apply_discounts", true).commit();
        MainActivity activity = startSynced();

        activity.findViewById(R.id.buttonDiscountsSettings).performClick();
        ListView list = cards(activity);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        // Silver displaces Gold as Talvania's selection and NordOil Club adds one for NordOil, so
        // two rows end up marked.
        list.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("Talvania Silver *", "Talvania Gold", "NordOil Club *"), rows(list));
        // Tapping a selected card again clears it, leaving NordOil Club alone.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Talvania Silver", "Talvania Gold", "NordOil Club *"), rows(list));

        activity.findViewById(R.id.buttonClose).performClick();
        assertEquals("1.56", prices(activity).get("Talvania Petrol: Talvania Centar"));
        // With no Talvania card, Centar is back at 1.56, and NordOil Club takes 1.64 down to 1.60.
        assertEquals("1.60", prices(activity).get("NordOil: NordOil Autokomanda"));

        // The sync, the selections and the discounts closed every cursor they opened.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("CursorWindow")).count());
    }
}
