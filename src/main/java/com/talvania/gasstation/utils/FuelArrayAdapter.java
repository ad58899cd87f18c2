/*
 * Renders each Fuel in a list as a name and a price. Known prices appear in a seven-segment style
 * font with two decimals, and a placeholder appears when the price is missing.
 */
package com.talvania.gasstation.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvania.gasstation.R;
import com.talvania.gasstation.api.response.Fuel;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FuelArrayAdapter extends ArrayAdapter<Fuel> {
    private final Context context;
    private final Fuel[] fuels;
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd.MM.yyyy. - HH:mm", Locale.getDefault());

    public FuelArrayAdapter(Context context, Fuel[] values) {
        super(context, R.layout.list_item_fuel, values);
        this.context = context;
        this.fuels = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_fuel, parent, false);
        // The typeface is loaded from the app assets for every row, but it is applied only when a
        // price is present.
        Typeface dsegFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/DSEG7Classic-Bold.ttf");
        TextView textViewFuelName = rowView.findViewById(R.id.textViewFuelName);
        TextView textViewFuelPrice = rowView.findViewById(R.id.textViewFuelPrice);

        textViewFuelName.setText(fuels[position].getFuelName());
        Double price = fuels[position].getPrice();

        // A null price shows "--" in the layout's own font. Otherwise 1.5 becomes "1.50", with the
        // default locale's decimal separator because format is called without a locale.
        if (price != null) {
            textViewFuelPrice.setTypeface(dsegFont);
            textViewFuelPrice.setText(String.format("%.2f", price));
        } else
            textViewFuelPrice.setText("--");

        return rowView;
    }
}
