/*
 * Tests token registration by MyFirebaseInstanceIDService. refresh starts the service and waits
 * until the OkHttp dispatcher behind GasStationClient has no call running. It then runs the main
 * looper so the reply's callbacks can save their results, and returns the default preferences they
 * are written to.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talvania.gasstation.api.GasStationClient;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.GasStationServer;

public class TokenTest extends TestSupport {

    /** Starts the instance-id service as the host does on a token refresh and waits for the registration's answer. */
    static SharedPreferences refresh() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // callFactory is cast to OkHttpClient only to reach its dispatcher's count of running
        // calls.
        OkHttpClient client = (OkHttpClient) GasStationClient.getClient(null).callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // The last reply's callback may still sit on the main looper after the call ends; this
        // idle lets it run before prefs are read.
        shadowOf(Looper.getMainLooper()).idle();
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void refreshedTokenIsRegisteredAndItsDeviceIdSentWithStationQueries() throws Exception {
        SharedPreferences prefs = refresh();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("fcm_token", null));
        assertTrue(GasStationServer.requests.contains("/mobile_devices/register_token"));
        assertEquals("true", prefs.getString("fcm_token_saved", null));
        String deviceId = prefs.getString("fcm_mobile_device_id", "0");
        // "0" is the default for a missing id; the stub server numbers devices from 1.
        assertNotEquals("0", deviceId);
        MapStationsTest.startMain();
        // Once a device id is saved, every station query is expected to end with &dev_id= and that
        // id.
        assertTrue(GasStationServer.requests.stream().anyMatch(r -> r.startsWith("/gas_stations/get_list?") && r.endsWith("&dev_id=" + deviceId)));
    }

    @Test
    public void failedOrRefusedRegistrationLeavesTheTokenUnsaved() throws Exception {
        try {
            breakServer(null);
            // A closed port and an answer of 500 both leave fcm_token_saved at "false"; the
            // finally block brings the normal server back for later tests.
            assertEquals("false", refresh().getString("fcm_token_saved", null));
            breakServer(500);
            assertEquals("false", refresh().getString("fcm_token_saved", null));
        } finally {
            restoreServer();
        }
    }
}
