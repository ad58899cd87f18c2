package com.talvania.gasstation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows an HTML file from the assets, named by the "fileName" extra, under the "activityTitle" extra.
 */
public class HtmlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        setTitle(getIntent().getStringExtra("activityTitle"));

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("fileName"));
    }
}
