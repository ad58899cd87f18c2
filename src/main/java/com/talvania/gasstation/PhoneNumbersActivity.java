/*
 * Shows a single list whose adapter gets the names array and the numbers array from resources,
 * names first, so an entry's name and number sit at the same index in the two arrays.
 */
package com.talvania.gasstation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.talvania.gasstation.utils.PhoneNumbersArrayAdapter;

/**
 * Lists important phone numbers: names and numbers come from two parallel string arrays.
 */
public class PhoneNumbersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_numbers);

        ListView listView = (ListView) findViewById(R.id.listViewPhoneNumbers);
        listView.setAdapter(new PhoneNumbersArrayAdapter(this,
                getResources().getStringArray(R.array.phone_number_names),
                getResources().getStringArray(R.array.phone_numbers)));
    }
}
