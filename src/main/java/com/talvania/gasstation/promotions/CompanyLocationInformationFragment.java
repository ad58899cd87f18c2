/*
 * Shows the details of one company location: logo, names, address, phones, working hours and a
 * button that starts turn-by-turn navigation in Google Maps. The caller must hand over the
 * location with setCompanyLocationData before the view is created, because onCreateView binds the
 * views and immediately calls showData, which reads that location. On resume the fragment posts an
 * event asking for the progress loader to be hidden.
 */
package com.talvania.gasstation.promotions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvania.gasstation.R;
import com.talvania.gasstation.api.response.CompanyLocation;
import com.talvania.gasstation.customview.WorkingHoursView;
import com.talvania.gasstation.events.ProgressLoaderEvent;

import org.greenrobot.eventbus.EventBus;

public class CompanyLocationInformationFragment extends Fragment {

    String TAG = "LocationInformationFragment";
    /**
     * Null until setCompanyLocationData runs; showData requires it to be set.
     */
    CompanyLocation companyLocation = null;

    private TextView companyNameView;
    private ImageView logoView;
    private TextView locationNameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView phoneMobileView;
    private WorkingHoursView workingHoursView;
    private Button navigateButton;

    public CompanyLocationInformationFragment() {
        // Required empty public constructor
    }

    public void setCompanyLocationData(CompanyLocation companyLocation) {
        this.companyLocation = companyLocation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume with visible set to false, so subscribers hide the loader once
        // this screen is showing.
        EventBus.getDefault().post(new ProgressLoaderEvent(false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_company_location_information, container, false);

        // All view lookups must finish before showData, which writes into every one of them.
        companyNameView = (TextView) fragmentView.findViewById(R.id.textViewCompanyName);
        logoView = (ImageView) fragmentView.findViewById(R.id.imageViewCompanyLogo);
        locationNameView = (TextView) fragmentView.findViewById(R.id.textViewLocationNameContent);
        addressView = (TextView) fragmentView.findViewById(R.id.textViewAddressContent);
        phoneView = (TextView) fragmentView.findViewById(R.id.textViewPhoneContent);
        phoneMobileView = (TextView) fragmentView.findViewById(R.id.textViewPhoneMobileContent);
        workingHoursView = (WorkingHoursView) fragmentView.findViewById(R.id.textViewWorkingHoursContent);

        navigateButton = (Button) fragmentView.findViewById(R.id.buttonNavigateTo);

        showData();

        return fragmentView;
    }

    public void showData() {

        // getIdentifier looks up a drawable by name and returns 0 when none exists; company id 12,
        // for instance, asks for company_logo_12.
        int logoResourceId = getResources().getIdentifier("company_logo_" + Long.toString(companyLocation.getCompanyId()), "drawable", getActivity().getPackageName());
        // Falls back to the generic company_logo_all drawable when the company has no logo of its
        // own.
        if (logoResourceId == 0) {
            logoResourceId = getResources().getIdentifier("company_logo_all", "drawable", getActivity().getPackageName());
        }
        logoView.setImageResource(logoResourceId);

        companyNameView.setText(companyLocation.getCompanyName());
        locationNameView.setText(companyLocation.getLocationName());
        addressView.setText(companyLocation.getFullAddress());
        phoneView.setText(companyLocation.getPhone());
        phoneMobileView.setText(companyLocation.getPhoneMobile());
        workingHoursView.setWorkingHours(companyLocation.getWorkingHours());

        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: latitude 44.8 and longitude 20.45 give google.navigation:q=44.8,20.45;
                // the coordinates are read when the button is clicked, not when the listener is
                // set.
                Uri navigationIntentUri = Uri.parse("google.navigation:q=" + Double.toString(companyLocation.getLatitude()) + "," + Double.toString(companyLocation.getLongitude()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                // setPackage restricts the intent to the Google Maps app, so no other app can
                // resolve it.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

    }

}
