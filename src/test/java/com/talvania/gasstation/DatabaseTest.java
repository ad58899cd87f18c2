/*
 * Checks the local store's sync and loyalty card rules against the test server's database reply.
 * One test starts the map with a stored sync time older than the server's and counts database
 * downloads across two starts. The other saves the reply directly and follows card selections
 * across a second save.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvania.gasstation.api.GasStationClient;
import com.talvania.gasstation.api.GasStationInterface;
import com.talvania.gasstation.api.response.ServerDatabaseResponse;
import com.talvania.gasstation.model.LoyaltyCardDiscount;
import com.talvania.gasstation.utils.TalvaniaDatabase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.GasStationServer;

public class DatabaseTest extends TestSupport {

    /**
     * Counts logged server requests for the database download path.
     */
    static long downloads() {
        return GasStationServer.requests.stream().filter(r -> r.startsWith("/applications/get_database_data")).count();
    }

    @Test
    public void aNewerServerDateDownloadsTheDatabaseOnce() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("database_last_sync_time", "2026-11-30T08:00:00").commit();
        MapStationsTest.startMain();
        waitFor(() -> "2026-12-01T08:00:00".equals(preferences.getString("database_last_sync_time", null)));
        // One download brings three loyalty cards; the second start below must fetch nothing,
        // since the stored time now matches the server's.
        assertEquals(1, downloads());
        assertEquals(3, new TalvaniaDatabase(RuntimeEnvironment.getApplication()).getLoyaltyCards().size());

        GasStationServer.requests.clear();
        MapStationsTest.startMain();
        assertEquals(0, downloads());
    }

    @Test
    public void cardSelectionsSurviveASyncAndGiveTheirDiscounts() throws Exception {
        TalvaniaDatabase database = new TalvaniaDatabase(RuntimeEnvironment.getApplication());
        ServerDatabaseResponse reply = GasStationClient.getClient(null).create(GasStationInterface.class).getDatabaseData().execute().body();
        database.saveServerDataToDatabase(reply);
        assertEquals(2, database.getCompaniesWithLoyaltyCards().size());

        database.saveLoyaltyCardSelection(1, 1);
        // Selecting card 2 for company 1 displaces card 1, so company 1 ends with card 2 active
        // and company 2 with card 3.
        database.saveLoyaltyCardSelection(2, 1);
        database.saveLoyaltyCardSelection(3, 2);
        // Saving the same reply again must keep those selections.
        database.saveServerDataToDatabase(reply);
        assertNull(database.getActiveLoyaltyCardForCompany(3));
        assertEquals(2L, (long) database.getActiveLoyaltyCardForCompany(1).getId());
        List<LoyaltyCardDiscount> discounts = database.getActiveLoyaltyCardsDiscounts();
        // The three discount rows come from the two selected cards together.
        assertEquals(3, discounts.size());

        database.resetLoyaltyCardSelection(2);
        assertNull(database.getActiveLoyaltyCardForCompany(1));
        assertEquals(1, database.getActiveLoyaltyCardsDiscounts().size());
        // After card 2 is cleared, only card 3's single discount, 0.04, remains.
        assertEquals(0.04, database.getActiveLoyaltyCardsDiscounts().get(0).getDiscount_amount(), 1e-9);
    }
}
