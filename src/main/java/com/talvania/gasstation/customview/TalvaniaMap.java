/*
 * Shows gas stations on a map as price-labelled bitmap markers, plus one marker for the current
 * location. The constructor inflates two reusable marker templates, records the display metrics
 * and asks for the map asynchronously. When the map is ready, it is set up from shared
 * preferences, centred on the last saved location, and a GetGasStationsEvent is posted.
 * showGasStations stores the station list and fuel type; refreshGasStations then sets each
 * station's prices, computes the price bands in findPriceLimits and rebuilds every marker, which
 * getMarkerImage colours by the fields findPriceLimits filled in. Tapping a marker opens an
 * information fragment.
 */
package com.talvania.gasstation.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvania.gasstation.GasStationInformationFragment;
import com.talvania.gasstation.R;
import com.talvania.gasstation.api.response.GasStation;
import com.talvania.gasstation.events.GetGasStationsEvent;
import com.talvania.gasstation.events.LocationEvent;
import com.talvania.gasstation.model.LoyaltyCardDiscount;
import com.talvania.gasstation.utils.TalvaniaDatabase;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The view is its own listener for map taps, long taps and marker taps; the plain view click and
 * map click handlers have empty bodies.
 */
public class TalvaniaMap extends RelativeLayout implements View.OnClickListener,
GoogleMap.OnMapClickListener,
GoogleMap.OnMapLongClickListener,
GoogleMap.OnMarkerClickListener {

    public final static String TAG = "TalvaniaMap";

    // marker
    Typeface typeface;
    /**
     * Full-size marker template. getMarkerOptions rewrites its text and images and then renders it
     * to a bitmap, so each station's bitmap is produced before the template is changed for the
     * next station.
     */
    View markerView;
    TextView priceText;
    ImageView markerImage, companyLogoImage;

    /**
     * Smaller template, used instead of the full one when a station has no price ("--") for the
     * selected fuel.
     */
    View smallMarkerView;
    TextView smallPriceText;
    ImageView smallMarkerImage, smallCompanyLogoImage;

    /**
     * Static because the static createDrawableFromView reads it. It is filled in by the
     * constructor, so at least one TalvaniaMap must have been built before any marker bitmap is
     * rendered.
     */
    static private DisplayMetrics displayMetrics = null;

    Context context = null;
    AppCompatActivity activity = null;
    /**
     * Null until onMapReady runs. setMapType and setTrafficEnabled check for null, but
     * setCurrentLocationMarker and refreshGasStations call it directly.
     */
    private GoogleMap googleMap;
    /**
     * Set by showGasStations. refreshGasStations changes the prices of these same objects in
     * place, through applyDiscounts or applyOriginalPrice.
     */
    ArrayList<GasStation> gasStations;
    int fuelType;

    // gas station information fragment
    private GasStationInformationFragment gasStationInfoFragment = null;

    // listener
    private OnFlareMapEventListener flareMapEventListener;

    //global marker settings
    Double maxPrice = null;
    /**
     * Filled in by findPriceLimits and read by getMarkerImage; lowPriceLimit and highPriceLimit
     * split the range from minPrice to maxPrice into thirds.
     */
    Double minPrice = null;
    Double lowPriceLimit = null;
    Double highPriceLimit = null;
    /**
     * Reset to false at the start of each refresh, so an empty station list falls back to the
     * default marker image.
     */
    boolean hasPriceRange = false;

    /**
     * Station markers currently on the map, each tagged with its GasStation. The current-location
     * marker is kept apart so that a refresh never removes it.
     */
    private List<Marker> markers = new ArrayList<Marker>();

    // current location marker
    private Marker currentLocationMarker = null;

    private RelativeLayout loadingProgressBarContainer = null;

    private List<MarkerOptions> markerOptionsList = null;

    /**
     * Callback interface for when a map is long clicked
     */
    public interface OnFlareMapEventListener {
        void onFlareMapLongClick(final Location loc);
    }

    public void setFlareMapEventListener(OnFlareMapEventListener eventListener) {
        flareMapEventListener = eventListener;
    }

    public TalvaniaMap(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast means the context must be an AppCompatActivity, or construction fails with a
        // ClassCastException.
        this.activity = (AppCompatActivity) context;
        this.context = context;

        // Inflate custom marker
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DSEG7Classic-Bold.ttf");
        // Inflated with no parent, so the template is never attached to the window; it is only
        // measured and drawn off-screen in createDrawableFromView.
        markerView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.custom_marker_gas_station, null);
        priceText = (TextView)markerView.findViewById(R.id.priceText);
        markerImage = (ImageView)markerView.findViewById(R.id.markerImage);
        companyLogoImage = (ImageView)markerView.findViewById(R.id.companyLogoImage);
        priceText.setTypeface(typeface);

        smallMarkerView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.custom_marker_gas_station_small, null);
        smallPriceText = (TextView)smallMarkerView.findViewById(R.id.priceText);
        smallMarkerImage = (ImageView)smallMarkerView.findViewById(R.id.markerImage);
        smallCompanyLogoImage = (ImageView)smallMarkerView.findViewById(R.id.companyLogoImage);
        smallPriceText.setTypeface(typeface);

        // Overwrites the shared static metrics, so the most recently built instance decides the
        // measuring size for all of them.
        displayMetrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Merges the map layout into this view; it must come before the findViewById call below
        // that looks up the progress container.
        inflate(getContext(), R.layout.custom_view_talvania_map, this);

        loadingProgressBarContainer = (RelativeLayout) findViewById(R.id.loadingProgressBarContainer);

        // The map is requested last, after both marker templates and the display metrics exist,
        // because onMapReady may render the current-location marker.
        intializeGoogleMap();
    }

    public void setMapType(int mapType) {
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    public void showProgressBar(boolean show) {
        if (loadingProgressBarContainer != null) {
            if (show) {
                loadingProgressBarContainer.setVisibility(VISIBLE);
            } else {
                loadingProgressBarContainer.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing once a map is held. If the activity has no fragment with id R.id.map, the
     * exception is caught and printed, and googleMap stays null.
     */
    public void intializeGoogleMap() {
        try {
            if (googleMap == null) {
                ((MapFragment) ((AppCompatActivity)context).getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(final GoogleMap googleMapVal) {
                        googleMap = googleMapVal;

                        // The map type is stored as a string preference and parsed to the int that
                        // setMapType expects.
                        String mapType = PreferenceManager.getDefaultSharedPreferences(context).getString("map_type", "1");
                        googleMap.setMapType(Integer.parseInt(mapType));

                        googleMap.getUiSettings().setMapToolbarEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.setOnMapLongClickListener(TalvaniaMap.this);
                        googleMap.setOnMapClickListener(TalvaniaMap.this);

                        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            private float lastZoomLevel = -1f;

                            @Override
                            public void onCameraChange(CameraPosition pos) {
                            }
                        });
                        googleMap.setOnMarkerClickListener(TalvaniaMap.this);

                        Boolean showTraffic = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("map_show_traffic", true);
                        googleMap.setTrafficEnabled(showTraffic);

                        // Coordinates are saved as strings; the defaults apply only when no
                        // location has been stored yet.
                        double latitude = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString("last_location_latitude", "44.802494"));
                        double longitude = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString("last_location_longitude", "20.452800"));
                        setCurrentLocationMarker(new LatLng(latitude, longitude));

                        // The camera starts at zoom level 11 over the same point as the location
                        // marker.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 11));

                        // Posted only after googleMap has been assigned, so station data is
                        // requested once markers can be added.
                        EventBus.getDefault().post(new GetGasStationsEvent());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTrafficEnabled(boolean enabled) {
        if (googleMap != null) {
            googleMap.setTrafficEnabled(enabled);
        }
    }

    /**
     * The first call creates the marker and later calls only move it. googleMap must already be
     * set.
     */
    public void setCurrentLocationMarker(LatLng currentLocation) {
        if (currentLocationMarker == null) {
            // Inflate custom marker
            View currentLocationMarkerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.custom_marker_current_location, null);

            // zIndex 100 draws this marker above the station markers, which use 10 and 20. The
            // anchor (0.5, 1) puts the bottom centre of the icon on the position.
            currentLocationMarker = googleMap.addMarker(new MarkerOptions()
                            .position(currentLocation)
                            .title(getResources().getString(R.string.current_location_title))
                            .anchor(0.5f, 1)
                            .zIndex(100)
                            .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, currentLocationMarkerView)))
            );
        } else {
            currentLocationMarker.setPosition(currentLocation);
        }
    }

    /**
     * Renders an unattached view to a bitmap at its own measured size, for use as a marker icon.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The raw pixel counts are passed as MeasureSpecs. Their mode bits are zero, which means
        // UNSPECIFIED, so the view takes its natural wrap_content size, and the bitmap below uses
        // that measured size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Chooses a template by price. Stations without a price ("--") get the small icon at zIndex
     * 10; priced stations get the full icon at zIndex 20, so they draw on top. Both read
     * getMarkerImage, so findPriceLimits must run first.
     */
    public MarkerOptions getMarkerOptions(GasStation gasStation, int fuelType) {
        MarkerOptions markerOptions = null;

        if (gasStation.getFuelPrice(fuelType, false).equals("--")) {
            smallPriceText.setText(gasStation.getFuelPrice(fuelType, false));

            smallMarkerImage.setImageResource(getMarkerImage(gasStation));

            // The logo is looked up by resource name, for example company id 7 becomes
            // "company_logo_7". getIdentifier returns 0 when no such drawable exists, and the
            // generic logo is used instead.
            int companyLogoResourceIdentifier = getResources().getIdentifier("company_logo_" + Long.toString(gasStation.getCompanyId()), "drawable", context.getPackageName());
            if (companyLogoResourceIdentifier == 0) {
                companyLogoResourceIdentifier = getResources().getIdentifier("company_logo_generic", "drawable", context.getPackageName());
            }
            smallCompanyLogoImage.setImageResource(companyLogoResourceIdentifier);

            markerOptions = new MarkerOptions()
                    .position(new LatLng(gasStation.getLatitude(), gasStation.getLongitude()))
                    .title(gasStation.getCompanyName() + ": " + gasStation.getStationName())
                    .anchor(0.5f, 1)
                    .zIndex(10)
                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, smallMarkerView)));
        } else {
            priceText.setText(gasStation.getFuelPrice(fuelType, false));

            markerImage.setImageResource(getMarkerImage(gasStation));

            int companyLogoResourceIdentifier = getResources().getIdentifier("company_logo_" + Long.toString(gasStation.getCompanyId()), "drawable", context.getPackageName());
            if (companyLogoResourceIdentifier == 0) {
                companyLogoResourceIdentifier = getResources().getIdentifier("company_logo_generic", "drawable", context.getPackageName());
            }
            companyLogoImage.setImageResource(companyLogoResourceIdentifier);

            markerOptions = new MarkerOptions()
                    .position(new LatLng(gasStation.getLatitude(), gasStation.getLongitude()))
                    .title(gasStation.getCompanyName() + ": " + gasStation.getStationName())
                    .anchor(0.5f, 1)
                    .zIndex(20)
                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, markerView)));
        }

        return markerOptions;
    }

    /**
     * The order of steps matters: prices are discounted or restored first, then findPriceLimits
     * computes the bands, then markers are rebuilt with those bands. A null list changes nothing
     * on the map; an empty list removes the old markers and leaves the camera where it is.
     */
    public void refreshGasStations(boolean fitMarkersOnMap) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        hasPriceRange = false;

        Boolean applyDiscounts = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("apply_discounts", false);

        if (gasStations != null) {
            if (gasStations.size() > 0) {
                if (applyDiscounts) {
                    // Apply discounts on price
                    TalvaniaDatabase localDB = new TalvaniaDatabase(context);
                    List<LoyaltyCardDiscount> activeLoyaltyCardDiscounts = localDB.getActiveLoyaltyCardsDiscounts();
                    for (GasStation gasStation: gasStations) {
                        gasStation.applyDiscounts(activeLoyaltyCardDiscounts);
                    }
                } else {
                    for (GasStation gasStation: gasStations) {
                        gasStation.applyOriginalPrice();
                    }
                }

                // Runs after the discount step, so the colour bands reflect discounted prices when
                // discounts are on.
                findPriceLimits();
            }

            // check if markers already exists from before
            if (markers.size() > 0) {
                // remove previous markers for gas stations
                for (Marker marker : markers) {
                    marker.remove();
                }
                markers.clear();
            }

            if (gasStations.size() > 0) {
                Boolean showAllGasStations = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("map_show_all_gas_stations", true);
                for (GasStation gasStation : gasStations) {
                    if (showAllGasStations) {
                        markers.add(googleMap.addMarker(getMarkerOptions(gasStation, fuelType)));
                        // The tag is how onMarkerClick gets back to the station; markers without a
                        // tag are ignored there.
                        markers.get(markers.size() - 1).setTag(gasStation);
                        builder.include(new LatLng(gasStation.getLatitude(), gasStation.getLongitude()));
                    } else {
                        // When not all stations are shown, a station with no price for the
                        // selected fuel is left out, except when fuelType is 0.
                        if (!gasStation.getFuelPrice(fuelType, false).equals("--") || fuelType == 0) {
                            markers.add(googleMap.addMarker(getMarkerOptions(gasStation, fuelType)));
                            markers.get(markers.size() - 1).setTag(gasStation);
                            builder.include(new LatLng(gasStation.getLatitude(), gasStation.getLongitude()));
                        }
                    }
                }

                if (fitMarkersOnMap) {
                    try {
                        // Keeps a 50-pixel padding around the bounds. builder.build() throws when
                        // no point was included, for example when every station was filtered out,
                        // and that exception is caught below.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                        googleMap.animateCamera(cu);
                    } catch (Exception e) {
                        System.err.println("IndexOutOfBoundsException: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * gasStations must not be null, since its size is read before the refresh. The camera is
     * always fitted to the new markers.
     */
    public void showGasStations(ArrayList<GasStation> gasStations, int fuelType) {
        this.gasStations = gasStations;
        this.fuelType = fuelType;

        if (this.gasStations.size() == 0) {
            showToast(getResources().getString(R.string.toast_no_gas_stations_found));
        } else {
            showToast(String.format(getResources().getString(R.string.toast_total_number_of_stations_found), Integer.toString(this.gasStations.size())));
        }

        refreshGasStations(true);
    }

    /**
     * 0.0 and 10000.0 serve as starting values for the max and min searches; stations with a null
     * price are skipped. Example: prices 150, 165 and 180 give min 150 and max 180, lowPriceLimit
     * 160 and highPriceLimit 170.
     */
    public void findPriceLimits() {
        Double maxPriceTemp = 0.0;
        Double minPriceTemp = 10000.0;

        for (GasStation gasStation: gasStations) {
            Double gasStationPrice = gasStation.getFuelPriceDouble(fuelType);
            if (gasStationPrice != null) {
                if (gasStationPrice > maxPriceTemp) {
                    maxPriceTemp = gasStationPrice;
                }
                if (gasStationPrice < minPriceTemp) {
                    minPriceTemp = gasStationPrice;
                }
            }
        }

        maxPrice = maxPriceTemp;
        minPrice = minPriceTemp;
        lowPriceLimit = minPrice + (maxPrice - minPrice) / 3;
        highPriceLimit = maxPrice - (maxPrice - minPrice) / 3;

        // With no prices at all, maxPrice stays 0. With a single distinct price, min equals max.
        // In both cases there are no bands to colour.
        if (maxPrice == 0) {
            hasPriceRange = false;
        } else if (maxPrice.equals(minPrice)) {
            hasPriceRange = false;
        } else {
            hasPriceRange = true;
        }
    }

    /**
     * Uses the bands from findPriceLimits. With min 150, low 160, high 170 and max 180, a price of
     * 160 is low, 165 is medium and 175 is high. A null price, or no price range, keeps the
     * default image.
     */
    public int getMarkerImage(GasStation gasStation) {
        int gasStationMarkerImage = R.drawable.custom_marker_gas_station;

        if (hasPriceRange) {
            Double gasStationPrice = gasStation.getFuelPriceDouble(fuelType);
            if (gasStationPrice != null) {
                if (gasStationPrice >= minPrice && gasStationPrice <= lowPriceLimit) {
                    gasStationMarkerImage = R.drawable.custom_marker_gas_station_low;
                } else if (gasStationPrice > lowPriceLimit && gasStationPrice <= highPriceLimit) {
                    gasStationMarkerImage = R.drawable.custom_marker_gas_station_medium;
                } else if (gasStationPrice > highPriceLimit && gasStationPrice <= maxPrice) {
                    gasStationMarkerImage = R.drawable.custom_marker_gas_station_high;
                }
            }
        }

        return gasStationMarkerImage;
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    //GoogleMap.OnMapLongClickListener
    @Override
    public void onMapLongClick(LatLng latLngPoint) {
        // The preference is stored as a string. Only value 2 turns a long tap into a new location;
        // other values ignore it.
        int locationSource = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("location_source", "1"));
        if (locationSource == 2) {
            // if location is set manually, we must set this location
            EventBus.getDefault().post(new LocationEvent(latLngPoint));
        }
    }

    @Override
    public void onMapClick(LatLng latLngPoint) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only station markers carry a tag, so tapping the current-location marker opens nothing.
        if (marker.getTag() != null) {
            showProgressBar(true);

            gasStationInfoFragment = new GasStationInformationFragment();
            gasStationInfoFragment.setStationdata((GasStation)marker.getTag(), fuelType);

            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_right)
                    .add(R.id.fragment_gas_station_info, gasStationInfoFragment, "fragment_gas_station_info")
                    .addToBackStack(null)
                    .commit();
            // Runs the add right away instead of waiting for the next main-thread pass.
            activity.getSupportFragmentManager().executePendingTransactions();
        }

        // Returning false lets the map apply its default marker-tap behaviour as well, which moves
        // the camera and shows the title.
        return false;
    }

    /**
     * Removes the fragment, pops the back-stack entry that onMarkerClick added, and clears the
     * reference, so a second call does nothing.
     */
    public void removeGasStationInfoFragment() {
        if (gasStationInfoFragment != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(gasStationInfoFragment);

            // Commit the transaction
            transaction.commit();
            activity.getSupportFragmentManager().popBackStack();
            gasStationInfoFragment = null;
        }
    }
}
