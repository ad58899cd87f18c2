/*
 * Shows a web page in a WebView under a toolbar titled from the launching intent, and offers a
 * button that opens CompanyLocationsActivity for the same company. Intent extras arrive in one of
 * two shapes: all strings when a "fromSource" key is present, typed values otherwise. Both shapes
 * fill the same four fields that drive the page load, the title and the button.
 */
package com.talvania.gasstation.promotions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.talvania.gasstation.R;

import java.util.Locale;

public class WebActivity extends AppCompatActivity {
    String url;
    String activityTitle;
    Long companyId;
    boolean hasLocations;

    String tag = "WebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value "0" means keep the system language; any other value is applied before
        // setContentView so the layout inflates with the chosen locale's resources.
        String userLanguage = prefs.getString("user_interface_language", "0");
        if (!userLanguage.equals("0"))
            setLanguage(userLanguage);

        setContentView(R.layout.activity_web);

        final Button buttonWhereToBuy = findViewById(R.id.buttonWhereToBuy);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // With no extras at all the fields keep their defaults: url, companyId and activityTitle
        // are null and hasLocations is false.
        if (bundle != null) {
            // With "fromSource" every value is read as text and parsed: companyId must be a
            // decimal number or parseLong throws, and hasLocations is true only for the text
            // "true" in any letter case.
            if (bundle.containsKey("fromSource")) {
                url = intent.getStringExtra("url");
                companyId = Long.parseLong(intent.getStringExtra("companyId"));
                hasLocations = Boolean.parseBoolean(intent.getStringExtra("hasLocations"));
                activityTitle = intent.getStringExtra("activityTitle");
            } else {
                url = intent.getStringExtra("url");
                // Typed extras fall back to 0 and false when absent.
                companyId = intent.getLongExtra("companyId", 0);
                hasLocations = intent.getBooleanExtra("hasLocations", false);
                activityTitle = intent.getStringExtra("activityTitle");
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        setTitle(activityTitle);

        if (hasLocations)
            buttonWhereToBuy.setVisibility(View.VISIBLE);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(url);

        buttonWhereToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CompanyLocationsActivity.class);
                intent.putExtra("companyId", companyId);
                intent.putExtra("activityTitle", activityTitle);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a Locale from the code, makes it the JVM default and pushes it into the application
     * resources' configuration, so later resource lookups in this process use it.
     */
    public void setLanguage(String language_code) {
        Locale myLocale = new Locale(language_code);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getApplicationContext().getResources().updateConfiguration(config, null);
    }
}
