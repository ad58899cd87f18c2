/*
 * Builds MainActivity through Robolectric's full setup without waiting for any server reply and
 * checks only what the layout gives at once: the toolbar title, the custom map view, the
 * MapFragment in R.id.map, the drawer and the discounts button.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;

import com.google.android.gms.maps.MapFragment;
import com.talvania.gasstation.customview.TalvaniaMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityStartTest extends TestSupport {

    @Test
    public void startsWithToolbarTitleMapAndDrawer() {
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Gas Stations", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.talvaniaMap) instanceof TalvaniaMap);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.map) instanceof MapFragment);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(activity.findViewById(R.id.buttonDiscountsSettings));
    }
}
