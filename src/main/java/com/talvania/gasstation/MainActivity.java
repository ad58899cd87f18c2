/*
 * Main map screen: it loads the saved search settings and last position from the default shared
 * preferences, then asks the server for nearby gas stations and hands the result to the map view.
 * Location comes from the internal GNSS module or from EventBus events, and every new position is
 * saved back to preferences before a fresh station query. A shared-preference listener reacts to
 * settings changes by updating the matching field and re-querying or refreshing the map. The
 * server response also carries a last-update date, which triggers one download of the server
 * database into the local store per activity instance. EventBus registration and GPS tracking only
 * live between onStart and onStop, so the subscriber methods never run while the activity is
 * stopped.
 */
package com.talvania.gasstation;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.talvania.gasstation.api.GasStationClient;
import com.talvania.gasstation.api.GasStationInterface;
import com.talvania.gasstation.api.response.GasStation;
import com.talvania.gasstation.api.response.ServerDatabaseResponse;
import com.talvania.gasstation.api.response.ServerGasStationsResponse;
import com.talvania.gasstation.customview.TalvaniaMap;
import com.talvania.gasstation.events.GetGasStationsEvent;
import com.talvania.gasstation.events.LocationEvent;
import com.talvania.gasstation.events.ProgressLoaderEvent;
import com.talvania.gasstation.events.RefreshGasStationsEvent;
import com.talvania.gasstation.model.AdditionalService;
import com.talvania.gasstation.model.Company;
import com.talvania.gasstation.model.FuelType;
import com.talvania.gasstation.model.LoyaltyCard;
import com.talvania.gasstation.model.LoyaltyCardDiscount;
import com.talvania.gasstation.promotions.PromotionActivity;
import com.talvania.gasstation.utils.InternalGnssModule;
import com.talvania.gasstation.utils.TalvaniaDatabase;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the GNSS listener so the internal location module can report positions straight back
 * to this activity.
 */
public class MainActivity extends AppCompatActivity implements InternalGnssModule.InternalGnssModuleListener {

    String logTag = "MainActivity";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * restart GPS once fine location is granted.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 1;
    private static final int PERMISSION_REQUEST_OTHER = 2;




    /**
     * Created lazily in startGps, and only after the fine location permission is granted; set back
     * to null when the location source is switched away from 1.
     */
    InternalGnssModule gnssModule = null;
    GasStationInterface gasStationInterface;
    ArrayAdapter<String> arrayAdapter;


    //widgets

    Button discountsButton;
    /**
     * Every call on the map is guarded by a null check, except the one in the station response
     * callback.
     */
    TalvaniaMap map;
    /**
     * Non-null only while the loyalty card selector fragment is shown;
     * hideLoyaltyCardDiscountsSelector uses it to tell whether there is anything to remove.
     */
    LoyaltyCardsFragment loyaltyCardsFragment;

    //loyalty card items
    List<LoyaltyCard> loyaltyCards;

    //database
    TalvaniaDatabase database;

    //saved data
    public boolean uiInitialized = false;
    /**
     * Ensures checkUpdateLocalDatabase compares dates only once per activity instance, even though
     * every station response carries an update date.
     */
    public boolean databaseInitialized = false;

    /**
     * These initial values are overwritten in onCreate from preferences, whose defaults may differ
     * (max_distance defaults to 50 there, not 100).
     */
    int fuelType = 1;
    int vehicleType = 0;
    int maxDistance = 100;
    /**
     * Fallback coordinates used until a location is saved; saveLocation keeps both the fields and
     * the preferences in sync.
     */
    double lastLatitude = 44.802494;
    double lastLongitude = 20.452800;
    int locationSource = 1;
    /**
     * Read from preferences as a string and parsed to long; it stays 0 if nothing is stored, and
     * is sent with every station query.
     */
    long mobileDeviceId = 0;
    /**
     * Set by the preference listener when the interface language changes, and consumed in
     * onRestart, which re-applies the locale and recreates the activity.
     */
    boolean languageChanged = false;

    /**
     * Banner view created in onCreate; onResume, onPause and onDestroy forward the lifecycle to it
     * so it stops loading while the activity is hidden.
     */
    private PublisherAdView adView;
    /**
     * Shown from the promotion menu item; its close listener both preloads the next ad and opens
     * the promotion screen.
     */
    PublisherInterstitialAd interstitialAd;

    private Tracker tracker; //google analytics


    /**
     * The order matters here: the locale is set before setContentView so inflated layouts use the
     * chosen language, fuelType is read before getBannerAdUnitId uses it, and setupWidgets
     * installs the toolbar as action bar before getSupportActionBar is called for the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        //set theme before super.onCreate
        setTheme(R.style.AppThemeNoActionBar);
        super.onCreate(savedInstanceState);

        //set language if needed
        String language_code = PreferenceManager.getDefaultSharedPreferences(this).getString("user_interface_language", "0");
        // "0" means follow the device language, so no locale override is applied.
        if (!language_code.equals("0"))
            setLanguage(language_code);


        //get saved data
        fuelType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("fuel_type", "1"));
        // List preferences are stored as strings, so each value is parsed here; a non-numeric
        // stored value would throw NumberFormatException.
        vehicleType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("vehicle_type", "0"));
        maxDistance = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("max_distance", "50"));
        lastLatitude = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("last_location_latitude", "44.802494"));
        lastLongitude = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("last_location_longitude", "20.452800"));
        locationSource = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("location_source", "1"));
        mobileDeviceId = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(this).getString("fcm_mobile_device_id", "0"));


        //Get an analytics tracker
        tracker = ((GasStationApplication)getApplication()).getDefaultTracker();


        // Local store filled by getServerDatabaseData when the server reports newer data.
        database = new TalvaniaDatabase(this);

        //create interface for calling server API methods
        gasStationInterface = GasStationClient.getClient("yyyy-MM-dd'T'HH:mm:ss").create(GasStationInterface.class);




        // The layout must be inflated before setupWidgets, because every findViewById there
        // depends on it.
        setContentView(R.layout.activity_main);

        // Sets the toolbar as the support action bar, so the getSupportActionBar call below does
        // not return null.
        setupWidgets();


        //toolbar title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only touches the action bar when a toolbar exists in the layout, because only then did
        // setupWidgets install one.
        if (toolbar != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }


        //banner ad
        adView = new PublisherAdView(this);
        // The ad unit is chosen once from fuelType at creation; later fuel type changes do not
        // swap the banner.
        adView.setAdUnitId(getBannerAdUnitId());
        adView.setAdSizes(AdSize.BANNER);

        //put in view
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.bottomPublisherAdView);
        // The banner is added at runtime into this container rather than declared in the layout.
        adContainer.addView(adView);


        // Create an ad request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();


        // Start loading the ad in the background.
        adView.loadAd(adRequest);



        // Create the interstitial.
        interstitialAd = new PublisherInterstitialAd(this);
        // The interstitial is preloaded here so it is usually ready by the time the promotion menu
        // item is tapped.
        interstitialAd.setAdUnitId(getResources().getString(R.string.promotion_interstitial_ad_unit_id));
        // Set the ad listener .
        interstitialAd.setAdListener(new AdListener() {
            // Runs after the user dismisses the interstitial, so the promotion screen opens only
            // after the ad.
            @Override
            public void onAdClosed() {
                //load new interstitial ad for next opening
                loadInterstitialAd();

                // Opened here as well as in the not-loaded branch of the menu, so the user always
                // reaches the promotions whether or not the ad was shown.
                startPromotionActivity();
            }
        });

        // Load an interstitial ad
        loadInterstitialAd();

        //register preference on change listener
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceChangeListener);



        // The rating dialog needs at least 4 days since install and 5 launches, and comes back 3
        // days after "later" is chosen; monitor counts this launch.
        AppRate.with(this)
                .setInstallDays(4)
                .setLaunchTimes(5)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setDebug(false)
                        .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                            @Override
                            public void onClickButton(int which) {
                            }
                        })

                        // monitor
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * Paired with onStop: EventBus registration and GPS start here and are undone there, so the
     * register calls stay balanced across restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // May trigger a permission prompt on the first start; the result comes back through
        // onRequestPermissionsResult.
        startGps();

        // Runs on every start, but the first-start flag stops the intro from opening more than
        // once.
        showIntro();
    }

    /**
     * Only onRestart checks the language flag, because the change is made in the settings screen,
     * which the activity returns from through onRestart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (languageChanged) {

            //set current device language as default
            String language_code = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("user_interface_language", "0");
            if (language_code.equals("0")) {
                // With no explicit choice, the first two characters of the system locale are used,
                // for example "en_US" gives "en".
                language_code = Resources.getSystem().getConfiguration().locale.toString().substring(0, 2).toLowerCase();
            }
            setLanguage(language_code);

            // Recreates the screen so every view is inflated again under the new locale.
            restartActivity();

            // Cleared after the restart call so that coming back to this instance again does not
            // loop.
            languageChanged = false;
        }
    }

    /**
     * Reports a screen view each time the activity comes to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();

        tracker.setScreenName("Main activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    /**
     * GPS stops before EventBus unregisters, so no location callback reaches an unregistered
     * subscriber.
     */
    @Override
    protected void onStop() {

        stopGps();
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);

        super.onDestroy();
    }


    // Request a new interstitial ad.
    private void loadInterstitialAd() {
        // Create ad request
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        // Begin loading ad
        interstitialAd.loadAd(adRequest);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Every item sends an analytics event before acting; the method then returns the superclass
     * result whether or not the id matched.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_promotion:
                sendGAEvent("action", "promotion", "");

                // If no ad is ready, the promotion screen opens at once; otherwise it opens from
                // the ad's close listener.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else
                {
                    startPromotionActivity();
                }


                break;
            case R.id.action_share:
                sendGAEvent("action", "share", "");
                shareApp();
                break;

            case R.id.action_important_phone_numbers:
                sendGAEvent("action", "important_phone_numbers", "");
                startActivity(new Intent(this, PhoneNumbersActivity.class));
                break;

            case R.id.action_loyalty_cards:
                sendGAEvent("action", "loyalty card discounts selector", "menu");
                showLoyaltyCardDiscountsSelector();
                break;

            case R.id.action_settings:
                sendGAEvent("action", "settings", "");

                startActivity(new Intent(this, AdvancedSettingsActivity.class));
                break;

            case R.id.action_about_us:
                sendGAEvent("action", "about us", "");
                showAbout();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Public so the interstitial close listener can call it as well as the menu handler.
     */
    public void startPromotionActivity()
    {
        Intent intent = new Intent(this, PromotionActivity.class);
        startActivity(intent);

    }


    /**
     * Builds a plain-text send intent with a share subject and text, and lets the user pick the
     * target app through a chooser.
     */
    private void shareApp()
    {
        // Any exception while starting the chooser is swallowed, so a missing share target does
        // not crash the screen.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.action_share_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.action_share_text) +
                    "https://play.google.com/store/apps/details?id=com.talvania.gasstation \n\n");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.action_share_choose_one)));
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Opens the shared HTML viewer with the privacy policy file name and title passed as extras.
     */
    private void showPrivacyPolicy()
    {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("fileName", getResources().getString(R.string.html_file_privacy_policy));
        intent.putExtra("activityTitle", getResources().getString(R.string.action_privacy_policy));
        startActivity(intent);

    }



    /**
     * The first-start flag is read and written on a background thread; the intro activity is
     * launched from it directly.
     */
    public void showIntro() {
        new Thread(new Runnable() {
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                // The flag defaults to true, so a fresh install sees the intro once and the flag
                // then flips to false.
                if (prefs.getBoolean("firstStart2", true)) {


                    // The flag is cleared before the intro is launched, so a crash inside the
                    // intro cannot make it show again.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("firstStart2", false);
                    editor.apply();


                    //start intro activity
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(intent);

                }
            }
        }).start();
    }



    /**
     * Events are delivered on the main thread, so map calls in these handlers can touch views
     * directly; passing true resets the info panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGasStationsEvent(RefreshGasStationsEvent event){
        refreshGasStations(true);
    }

    /**
     * Lets other components ask for a new station query with the current location and settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetGasStationsEvent(GetGasStationsEvent event){
        getGasStations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressLoaderEvent(ProgressLoaderEvent event){
        showProgressBar(event.isVisible());
    }

    /**
     * A location sent by another component replaces the tracked position: it is saved, stations
     * are queried for it, and the current position marker is moved there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event){

        LatLng latLng = event.latLng;
        saveLocation(latLng.latitude, latLng.longitude);
        getGasStations();

        //set marker for current location
        if (map != null)
            map.setCurrentLocationMarker(latLng);
    }


    /**
     * A GNSS fix that warrants a new search saves the position and queries stations, without
     * moving the marker.
     */
    @Override
    public void onInternalGnssLocationChanged(Location location) {

        saveLocation(location.getLatitude(), location.getLongitude());
        getGasStations();
    }

    /**
     * A GNSS fix that only moves the marker saves the position without starting a server query.
     */
    @Override
    public void onInternalGnssLocationChangedForMarker(Location location) {
        saveLocation(location.getLatitude(), location.getLongitude());

        //set marker for current location
        if (map != null)
            map.setCurrentLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }


    //location
    public void saveLocation(double latitude, double longitude) {
        // Save the location
        lastLatitude = latitude;
        lastLongitude = longitude;
        // Stored as strings because onCreate reads these keys back with getString and
        // Double.parseDouble; the keys must stay the same in both places.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("last_location_latitude", Double.toString(latitude)).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("last_location_longitude", Double.toString(longitude)).apply();
    }

    /**
     * The location source is read again from preferences, so a change made while stopped takes
     * effect on the next start; only source 1 uses the internal GNSS.
     */
    public void startGps() {
        locationSource = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("location_source", "1"));

        // With any other source value nothing is started here, and positions arrive only through
        // LocationEvent.
        if (locationSource == 1){
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                //instantiate gps if it is null
                if (gnssModule == null)
                    gnssModule = new InternalGnssModule(this);

                // The module is reused across start and stop cycles, so only the first start after
                // permission is granted creates it.
                if (gnssModule != null)
                    gnssModule.startInternalGnss();
            }
            else {
                // If permission is denied, no GPS runs and the saved last location stays in use
                // for queries.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION);
            }
        }
    }

    public void stopGps() {
        if (gnssModule != null)
            gnssModule.stopInternalGnss();
    }


    /**
     * A grant for the location request starts GPS again; an empty result array means the request
     * was cancelled, and nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGps();
                }
                return;
            }

            case PERMISSION_REQUEST_OTHER: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }


    //widgets and drawer
    public void setupWidgets()
    {


        // Button in the left drawer that opens the loyalty card discount selector.
        discountsButton = (Button) findViewById(R.id.buttonDiscountsSettings);


        map = (TalvaniaMap) findViewById(R.id.talvaniaMap);

        // Final so the button listener below can close the drawer.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The up button is enabled so the drawer toggle can show its hamburger icon in the
        // toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            //show back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }


        // Opening the drawer hides the station info panel and the loyalty card selector, so
        // neither stays over the map behind the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {

            }

            public void onDrawerOpened(View drawerView) {

                hideGasStationInfo();

                hideLoyaltyCardDiscountsSelector();

            }
        };
        // syncState must follow registration so the toolbar icon matches the drawer's current open
        // or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();



        //hide left drawer when discounts settings button on drawer is clicked
        discountsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //hide drawer left
                drawer.closeDrawer(Gravity.LEFT);

                //show loyaltyCardDiscountsList
                showLoyaltyCardDiscountsSelector();

                sendGAEvent("action", "loyalty card discounts selector", "drawer");

            }
        });

    }


    //loyalty cards
    public void showLoyaltyCardDiscountsSelector()
    {

        // Only adds the selector when the container is empty; if any fragment already sits in
        // fragment_above, the call does nothing.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_above) == null) {

            // Added to the back stack so the back button closes the selector as well as
            // hideLoyaltyCardDiscountsSelector.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_right)
                    .add(R.id.fragment_above, new LoyaltyCardsFragment(), "fragment_loyalty_cards")
                    .addToBackStack(null)
                    .commit();

            // Commits run asynchronously, so the pending transaction is run now; without it, the
            // tag lookup below would return null.
            getSupportFragmentManager().executePendingTransactions();

            // Keeps a handle on the selector for hideLoyaltyCardDiscountsSelector; it stays null
            // when the container was already occupied.
            loyaltyCardsFragment = (LoyaltyCardsFragment) getSupportFragmentManager().findFragmentByTag("fragment_loyalty_cards");

        }

    }


    /**
     * Safe to call repeatedly: with no selector shown, the field is null and nothing happens.
     */
    public void hideLoyaltyCardDiscountsSelector()
    {

        if (loyaltyCardsFragment != null) {

            getSupportFragmentManager().beginTransaction()
                    .remove(loyaltyCardsFragment)
                    .commit();

            // Also pops the back stack entry added in showLoyaltyCardDiscountsSelector, so a later
            // back press does not replay the add.
            getSupportFragmentManager().popBackStack();

            loyaltyCardsFragment = null;

            // The discount selection may have changed, so the map refreshes its stations while
            // keeping the info panel.
            refreshGasStations(false);
        }
    }


    /**
     * These lists are declared but never filled or read here.
     */
    List<Company> companies;
    List<FuelType> fuelTypes;
    List<LoyaltyCardDiscount> loyaltyCardDiscounts;
    List<AdditionalService> additionalServices;

    //SharedPreferences
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                // Registered in onCreate, unregistered in onDestroy, and called for every
                // preference write, including the location writes in saveLocation, which fall
                // to the default branch.
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    switch (key)
                    {
                        case "fuel_type":
                            // A new fuel type changes what the server returns, so a new query
                            // starts at once.
                            fuelType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("fuel_type", "1"));

                            getGasStations();

                            sendGAEvent("search_settings", "fuel_type", Integer.toString(fuelType));

                            break;
                        case "vehicle_type":
                            vehicleType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("vehicle_type", "0"));

                            sendGAEvent("search_settings", "vehicle_type", Integer.toString(vehicleType));

                            break;
                        case "max_distance":
                            // setMaxDistance stores the value and starts a new query with the new
                            // radius.
                            int md = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("max_distance", "100"));

                            setMaxDistance(md);


                            sendGAEvent("search_settings", "max_distance", Integer.toString(md));

                            break;
                        case "location_source":
                            locationSource = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("location_source", "1"));
                            // Source 1 starts the internal GNSS while the activity is started
                            // (else onStart does); any other value stops it and drops the module,
                            // so a later switch back creates a fresh one.
                            if (locationSource == 1) {
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                                    startGps();
                            }
                            else
                            {
                                stopGps();
                                gnssModule = null;
                            }

                            sendGAEvent("search_settings", "location_source", Integer.toString(locationSource));

                            break;
                        case "map_type":
                            // Unlike the other keys, this one defaults to "1" and is applied
                            // straight to the map.
                            int mt = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("map_type", "1"));
                            if (map != null)
                                map.setMapType(mt);

                            sendGAEvent("search_settings", "map_type", Integer.toString(mt));

                            break;

                        case "map_show_traffic":
                            Boolean sh = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("map_show_traffic", true);
                            if (map != null)
                                map.setTrafficEnabled(sh);
                            break;

                        case "apply_discounts":
                            sendGAEvent("search_settings", "apply_disounts", "");

                            refreshGasStations(false);
                            break;

                        // Applying the language now would not affect existing views, so the change
                        // waits for onRestart.
                        case "user_interface_language":
                            languageChanged = true;
                            break;

                        // Changing which stations are shown refreshes the map and resets the info
                        // panel.
                        case "map_show_all_gas_stations":
                            refreshGasStations(true);
                            break;
                        default:
                            break;
                    }
            }
    };


    /**
     * Closes the station details fragment owned by the map, if the map exists.
     */
    public void hideGasStationInfo()
    {
        if (map != null)
            map.removeGasStationInfoFragment();

    }


    /**
     * Also called by the preference listener, so every radius change triggers a server query.
     */
    public void setMaxDistance(int maxDistance)
    {

        this.maxDistance = maxDistance;

        getGasStations();

    }

    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * The query is asynchronous: the progress bar shows now and hides in either callback, and the
     * current location and search settings fields are sent as they are at call time.
     */
    public void getGasStations()
    {

        //show progress
        showProgressBar(true);


        Call<ServerGasStationsResponse> serverGasStationsResponseCall = gasStationInterface.getGasStations(lastLatitude, lastLongitude, maxDistance, fuelType, vehicleType, locationSource, mobileDeviceId);
        // Retrofit delivers these callbacks on the main thread on Android, so they can update the
        // map and show toasts directly.
        serverGasStationsResponseCall.enqueue(new Callback<ServerGasStationsResponse>() {
            @Override
            public void onResponse(Call<ServerGasStationsResponse> call, Response<ServerGasStationsResponse> response) {

                // A body whose status is false hides the progress bar but shows nothing and leaves
                // the map unchanged.
                if (response != null && response.body() != null) {
                    //if status is false some problem
                    if (response.body().isStatus()) {
                        // The fuel type is passed along so the map can show the price for the
                        // selected fuel.
                        ArrayList<GasStation> gasStations = response.body().getGasStations();
                        Date lastDatabaseUpdate = response.body().getLastUpdate();


                        //show gas stations on map
                        if (gasStations != null) {
                            map.showGasStations(gasStations, fuelType);
                        }

                        //sync database if new data exists on server
                        if (lastDatabaseUpdate != null) {
                            checkUpdateLocalDatabase(lastDatabaseUpdate);
                        }

                    }

                }
                else {

                    // "(1)" marks a response with no body, while "(2)" in onFailure marks a
                    // request that never completed.
                    showToast(getResources().getString(R.string.toast_server_error) + "(1)");

                }


                //hide progress
                showProgressBar(false);
            }

            @Override
            public void onFailure(Call<ServerGasStationsResponse> call, Throwable t) {

                //hide progress
                showProgressBar(false);
                //raise error toast
                showToast(getResources().getString(R.string.toast_server_error) + "(2)");
            }
        });


    }


    /**
     * Downloads the server database only when the server's last update is newer than the device's
     * last sync time, and checks at most once per activity instance.
     */
    public void checkUpdateLocalDatabase(Date lastUpdateOnServer) {

        if (!databaseInitialized) {

            //if local database is older than last update on server, download server data
            if (lastUpdateOnServer != null) {
                try {
                    // The default date is earlier than any real update date, so a device with no
                    // stored sync time always downloads; for example, a server date of 2 Jan 1970
                    // is later than 1 Jan 1970 01:00, compareTo returns 1, and the download
                    // starts.
                    String s = PreferenceManager.getDefaultSharedPreferences(this).getString("database_last_sync_time", "1970-01-01T01:00:00");
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    Date lastUpdateOnDevice = format.parse(s);

                    // compareTo is positive only when the server date is strictly later; equal
                    // dates skip the download.
                    int compareResult = lastUpdateOnServer.compareTo(lastUpdateOnDevice);
                    if (compareResult > 0) {
                        //local database is older than server database
                        getServerDatabaseData();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Set even when parsing fails or no download is needed, so later station responses do
            // not repeat the check.
            databaseInitialized = true;
        }
    }


    /**
     * Fetches the full reference data from the server and saves it into the local database when
     * the response status is true.
     */
    public void getServerDatabaseData()
    {

        Call<ServerDatabaseResponse> serverDatabaseResponseCall = gasStationInterface.getDatabaseData();
        serverDatabaseResponseCall.enqueue(new Callback<ServerDatabaseResponse>() {
            @Override
            public void onResponse(Call<ServerDatabaseResponse> call, Response<ServerDatabaseResponse> response) {


                if (response != null && response.body() != null) {
                    //if status is false some problem
                    if (response.body().isStatus()) {

                        // Only a successful response with status true reaches the database; a
                        // false status is ignored without a toast.
                        database.saveServerDataToDatabase(response.body());

                    }

                }
                else
                {
                    showToast(getResources().getString(R.string.toast_server_error) + "(1)");
                }
            }

            @Override
            public void onFailure(Call<ServerDatabaseResponse> call, Throwable t) {

                //raise error toast
                showToast(getResources().getString(R.string.toast_server_error) + "(2)");
            }
        });


    }



    /**
     * Passing true also resets the map's info panel; false keeps it while the station display
     * updates.
     */
    public void refreshGasStations(boolean resetInfoPanel)
    {
        if (map != null) {
            map.refreshGasStations(resetInfoPanel);
        }

    }

    /**
     * Every progress request, from events or from server calls, goes through the map's own
     * progress indicator.
     */
    public void showProgressBar(boolean showProgressBar)
    {
        if (map != null) {
            map.showProgressBar(showProgressBar);
        }

    }


    /**
     * The about dialog uses a custom title view so its color, size and centering can be set, and
     * it offers a privacy policy button.
     */
    protected void showAbout() {

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_about, null, false);

        // get the reference of TextView
        TextView creditsTextView = (TextView)alertLayout.findViewById(R.id.about_credits);

        Button buttonPrivacyPolicy = (Button)alertLayout.findViewById(R.id.buttonPrivacyPolicy);

        buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGAEvent("action", "privacy policy", "");

                //show privacy policy
                showPrivacyPolicy();
            }
        });

        creditsTextView.setTextColor(creditsTextView.getTextColors().getDefaultColor());


        // The builder is shown directly; the dialog is not kept, so it can only be closed by the
        // user.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        TextView titleText = new TextView(this);
        titleText.setText(R.string.app_name);

        // Padding is in pixels, while setTextSize(20) is read as scaled pixels.
        titleText.setPadding(10, 30, 10, 10);
        titleText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        titleText.setTextSize(20);
        titleText.setGravity(Gravity.CENTER);
        alert.setCustomTitle(titleText);
        alert.setView(alertLayout);
        alert.create();
        alert.show();

    }


    /**
     * Every user action and settings change in this screen is reported through this helper with a
     * category, action and label.
     */
    protected void sendGAEvent(String category, String action, String label)
    {
        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

    }




    /**
     * Changes the JVM default locale and the application resources' configuration; views already
     * inflated keep their old text until they are recreated.
     */
    public void setLanguage(String language)
    {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        // Only the locale is set on a fresh Configuration, and null display metrics leave the
        // current metrics in place.
        getBaseContext().getApplicationContext().getResources().updateConfiguration(config, null);
    }


    /**
     * The new instance is started after finish, so the user sees a fresh activity built under the
     * current locale.
     */
    private void restartActivity()
    {
        finish();
        startActivity(new Intent(this, MainActivity.class));

    }



    /**
     * Picks a banner unit from fuelType: for example, 3 gives banner_ad_unit_id_2, and 0, 6, 8 or
     * any unlisted value give banner_ad_unit_id.
     */
    private String getBannerAdUnitId()
    {
        Resources resources = getResources();

        switch(fuelType) {
            case 0:
                return resources.getString(R.string.banner_ad_unit_id);
            case 1:
                return resources.getString(R.string.banner_ad_unit_id_1);
            case 2:
                return resources.getString(R.string.banner_ad_unit_id_1);
            case 3:
                return resources.getString(R.string.banner_ad_unit_id_2);
            case 4:
                return resources.getString(R.string.banner_ad_unit_id_3);
            case 5:
                return resources.getString(R.string.banner_ad_unit_id_4);
            case 6:
                return resources.getString(R.string.banner_ad_unit_id);
            case 7:
                return resources.getString(R.string.banner_ad_unit_id_1);
            case 8:
                return resources.getString(R.string.banner_ad_unit_id);
        }
        // Reached for any fuel type outside 0 to 8.
        return resources.getString(R.string.banner_ad_unit_id);
    }




}
