/*
 * Screen that shows the locations of one company on a CompanyLocationsMap. onCreate reads the
 * company id and title from the launching intent and builds the API client. The fetch itself runs
 * only when a GetCompanyLocationsEvent arrives while the activity is started. The request sends
 * the last saved position and the company id; a successful response with a non-null list is handed
 * to the map, while a missing body or a failed call shows a toast.
 */
package com.talvania.gasstation.promotions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.talvania.gasstation.R;
import com.talvania.gasstation.api.GasStationClient;
import com.talvania.gasstation.api.GasStationInterface;
import com.talvania.gasstation.api.response.CompanyLocation;
import com.talvania.gasstation.api.response.ServerCompanyLocationsResponse;
import com.talvania.gasstation.customview.CompanyLocationsMap;
import com.talvania.gasstation.events.GetCompanyLocationsEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CompanyLocationsActivity extends AppCompatActivity {

    String TAG = "CompanyLocationsA";

    Long companyId;
    String activityTitle;
    GasStationInterface api;

    CompanyLocationsMap locationsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_locations);

        Intent intent = getIntent();
        // A missing companyId extra yields 0, which is then sent to the server as the company id.
        companyId = intent.getLongExtra("companyId", 0);
        activityTitle = intent.getStringExtra("activityTitle");

        // Get the toolbar view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only if the layout contains one; the title is set
        // either way.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        setTitle(activityTitle);

        // Built with the pattern yyyy-MM-dd'T'HH:mm:ss, unlike PromotionActivity, which passes
        // yyyy-MM-dd HH:mm:ss to the same client factory.
        api = GasStationClient.getClient("yyyy-MM-dd'T'HH:mm:ss").create(GasStationInterface.class);
        locationsMap = (CompanyLocationsMap) findViewById(R.id.companyLocationsMap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN thread mode delivers on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCompanyLocationsEvent(GetCompanyLocationsEvent event) {
        getCompanyLocations();
    }

    public void getCompanyLocations() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Coordinates are stored as strings and parsed here; the given defaults apply only when
        // nothing was saved, and a non-numeric stored value makes parseDouble throw.
        double latitude = Double.parseDouble(preferences.getString("last_location_latitude", "44.802494"));
        double longitude = Double.parseDouble(preferences.getString("last_location_longitude", "20.452800"));



        Call<ServerCompanyLocationsResponse> call = api.getCompanyLocations(latitude, longitude, companyId);
        // enqueue runs the request off the UI thread; Retrofit on Android delivers both callbacks
        // on the main thread, so the map can be updated directly.
        call.enqueue(new retrofit2.Callback<ServerCompanyLocationsResponse>() {
            @Override
            public void onResponse(Call<ServerCompanyLocationsResponse> call, Response<ServerCompanyLocationsResponse> response) {
                if(response == null || response.body() == null) {
                    showToast(getResources().getString(R.string.toast_server_error));
                    return;
                }
                // A false status shows nothing and no toast; only a true status with a non-null
                // list reaches the map.
                if(response.body().isStatus()) {
                    ArrayList<CompanyLocation> companyLocations = response.body().getCompanyLocations();
                    if(companyLocations != null)
                        locationsMap.showCompanyLocations(companyLocations);
                }
            }

            @Override
            public void onFailure(Call<ServerCompanyLocationsResponse> call, Throwable t) {
                showToast(getResources().getString(R.string.toast_server_error));
            }
        });
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

}
