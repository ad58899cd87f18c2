/*
 * Stores a refreshed Firebase messaging token in the default shared preferences and registers it
 * with the backend through the shared Retrofit client. onTokenRefresh reads the current token and
 * hands it to sendRegistrationToServer. That method saves the token, marks it unsaved, and posts
 * it asynchronously. The callback records the outcome under the same preferences:
 * "fcm_token_saved" becomes "true" and the server's device id is stored only when a successful
 * body arrives, and every other outcome writes "false".
 */
package com.talvania.gasstation;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.talvania.gasstation.api.GasStationClient;
import com.talvania.gasstation.api.GasStationInterface;
import com.talvania.gasstation.api.request.TokenData;
import com.talvania.gasstation.api.response.RegisterTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String logTag = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {

        // The token is saved before the request, so it is kept locally even when registration
        // fails.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcm_token", token).apply();

        // Marks the token unsaved up front, so an unanswered or failed request leaves the flag at
        // "false". Booleans are kept as the strings "true" and "false", not as preference
        // booleans.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcm_token_saved", Boolean.toString(false)).apply();

        TokenData data = new TokenData(token);

        // getClient caches the first Retrofit instance it builds, so this date format only takes
        // effect if no client existed yet.
        GasStationInterface api = GasStationClient.getClient("yyyy-MM-dd'T'HH:mm:ss").create(GasStationInterface.class);

        api.registerToken(data).enqueue(new Callback<RegisterTokenResponse>() {
            @Override
            public void onResponse(Call<RegisterTokenResponse> call, Response<RegisterTokenResponse> response) {

                // Retrofit delivers HTTP error statuses here with a null body, and that case is
                // recorded like a rejected registration.
                if (response != null && response.body() != null) {

                    if (response.body().isSuccess()) {

                        // The id is stored as a decimal string under "fcm_mobile_device_id". It is
                        // 0 when the reply has no mobile_device_id key.
                        long mobileDeviceId = response.body().getMobileDeviceId();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcm_token_saved", Boolean.toString(true)).apply();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcm_mobile_device_id", Long.toString(mobileDeviceId)).apply();
                    } else {

                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcm_token_saved", Boolean.toString(false)).apply();
                    }
                } else {

                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcm_token_saved", Boolean.toString(false)).apply();
                }
            }

            @Override
            public void onFailure(Call<RegisterTokenResponse> call, Throwable t) {

                // Only network or conversion errors reach this branch. HTTP error statuses go to
                // onResponse instead.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("fcm_token_saved", Boolean.toString(false)).apply();

                Log.e(logTag, t.toString());
            }

        });
    }
}
