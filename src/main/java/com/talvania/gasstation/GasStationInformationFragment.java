/*
 * Fills one station's detail panel in onCreateView from the GasStation and fuel type handed to
 * setStationdata, and lets the user start navigation to the station. The logo is a drawable looked
 * up by company id at runtime. The price and its update time follow the chosen fuel type. The fuel
 * list, the service icons and the card names are each filled only when the station carries that
 * data. onResume posts an event on the default EventBus so the map side hides its loader.
 */
package com.talvania.gasstation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvania.gasstation.api.response.CreditCard;
import com.talvania.gasstation.api.response.Fuel;
import com.talvania.gasstation.api.response.GasStation;
import com.talvania.gasstation.customview.IconGrid;
import com.talvania.gasstation.customview.WorkingHoursView;
import com.talvania.gasstation.events.ProgressLoaderEvent;
import com.talvania.gasstation.model.AdditionalService;
import com.talvania.gasstation.utils.FuelArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one gas station from the map. setStationdata must be called before the view is created.
 */
public class GasStationInformationFragment extends Fragment {

    String TAG = "GasStationInformationFragment";
    /**
     * Stays null until setStationdata runs; onCreateView reads it without a check, so a null here
     * ends in a NullPointerException.
     */
    GasStation gasStation = null;
    /**
     * Fuel type passed to getFuelPrice and getFuelPriceUpdated; it is only stored here, never
     * checked.
     */
    int fuelType;

    public GasStationInformationFragment() {
        // Required empty public constructor
    }

    public void setStationdata(GasStation gasStation, int fuelType) {
        this.gasStation = gasStation;
        this.fuelType = fuelType;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map shows the progress loader when a marker is tapped; it is hidden once this fragment is up.
        EventBus.getDefault().post(new ProgressLoaderEvent(false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_gas_station_information, container, false);

        // Looks the logo up by name at runtime, so company 12 needs a drawable named
        // company_logo_12; getIdentifier returns 0 when none exists, and the generic logo is used
        // instead.
        int logoResourceId = getResources().getIdentifier("company_logo_" + Long.toString(gasStation.getCompanyId()), "drawable", getActivity().getPackageName());
        if (logoResourceId == 0) {
            logoResourceId = getResources().getIdentifier("company_logo_generic", "drawable", getActivity().getPackageName());
        }
        ((ImageView) fragmentView.findViewById(R.id.imageViewCompanyLogo)).setImageResource(logoResourceId);

        ((TextView) fragmentView.findViewById(R.id.textViewCompanyName)).setText(gasStation.getCompanyName());
        ((TextView) fragmentView.findViewById(R.id.textViewStationName)).setText(gasStation.getStationName());
        ((TextView) fragmentView.findViewById(R.id.textViewAddressContent)).setText(gasStation.getFullAddress());
        ((TextView) fragmentView.findViewById(R.id.textViewPhoneContent)).setText(gasStation.getPhone());
        ((TextView) fragmentView.findViewById(R.id.textViewPhoneMobileContent)).setText(gasStation.getPhoneMobile());
        ((WorkingHoursView) fragmentView.findViewById(R.id.textViewWorkingHoursContent)).setWorkingHours(gasStation.getWorkingHours());

        // Price of the fuel selected in the settings, with its currency and the date it was updated.
        ((TextView) fragmentView.findViewById(R.id.textViewPrice)).setText(gasStation.getFuelPrice(fuelType, true));
        // A null update time leaves the label as the layout has it rather than printing an empty
        // date.
        Date priceUpdated = gasStation.getFuelPriceUpdated(fuelType);
        if (priceUpdated != null) {
            // Pattern gives day.month.year. followed by 24-hour time, with the dot after the year
            // kept as literal text.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale.getDefault());
            ((TextView) fragmentView.findViewById(R.id.textViewPriceUpdated)).setText(String.format(getResources().getString(R.string.label_price_updated), dateFormat.format(priceUpdated)));
        }

        // Fuels, services and credit cards are each optional: a null collection skips its view and
        // leaves it as inflated.
        if (gasStation.getFuels() != null) {
            ((ListView) fragmentView.findViewById(R.id.listViewFuels)).setAdapter(new FuelArrayAdapter(getActivity(), gasStation.getFuels().toArray(new Fuel[0])));
        }

        if (gasStation.getAdditionalServices() != null) {
            ((IconGrid) fragmentView.findViewById(R.id.iconGridServices)).showIconsServices(new ArrayList<AdditionalService>(gasStation.getAdditionalServices()));
        }

        if (gasStation.getCreditCards() != null) {
            // Card names are joined with ", ", so cards named A and B fill the label's format as
            // "A, B".
            ArrayList<String> cardNames = new ArrayList<>();
            for (CreditCard creditCard : gasStation.getCreditCards()) {
                cardNames.add(creditCard.getCreditCardName());
            }
            ((TextView) fragmentView.findViewById(R.id.textViewCreditCards)).setText(String.format(getResources().getString(R.string.label_credit_cards), TextUtils.join(", ", cardNames)));
        }

        ((Button) fragmentView.findViewById(R.id.buttonNavigateTo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Double.toString keeps the full coordinates, so a station at 44.8027, 20.4667
                // yields google.navigation:q=44.8027,20.4667.
                Uri navigationIntentUri = Uri.parse("google.navigation:q=" + Double.toString(gasStation.getLatitude()) + "," + Double.toString(gasStation.getLongitude()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationIntentUri);
                // Limits the intent to the Google Maps app, so no chooser appears and only that
                // app handles the navigation URI.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        return fragmentView;
    }
}
