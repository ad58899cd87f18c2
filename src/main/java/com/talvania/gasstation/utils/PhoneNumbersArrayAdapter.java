/*
 * Shows a list of named phone numbers from two parallel arrays, where the name and the number at
 * the same index form one row.
 */
package com.talvania.gasstation.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvania.gasstation.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PhoneNumbersArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] phoneNumberNames;
    private final String[] phoneNumbers;
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd.MM.yyyy. - HH:mm", Locale.getDefault());

    public PhoneNumbersArrayAdapter(Context context, String[] values, String[] phoneNumbers) {
        // The superclass gets the names, so the row count is the names' length and phoneNumbers
        // must be at least that long. The layout given to super is used only by ArrayAdapter's own
        // getView, which is overridden here to inflate list_item_phone_number.
        super(context, R.layout.list_item_fuel, values);
        this.context = context;
        this.phoneNumberNames = values;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_phone_number, parent, false);
        TextView textViewPhoneNumberName = rowView.findViewById(R.id.textViewPhoneNumberName);
        TextView textViewPhoneNumberNumber = rowView.findViewById(R.id.textViewPhoneNumber);

        textViewPhoneNumberName.setText(phoneNumberNames[position]);
        textViewPhoneNumberNumber.setText(phoneNumbers[position]);

        return rowView;
    }
}
