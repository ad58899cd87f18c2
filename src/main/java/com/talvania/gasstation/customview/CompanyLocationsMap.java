/*
 * Shows company locations on a Google Map as custom price-style markers, plus one marker for the
 * user's last known position. The constructor inflates a reusable marker view and starts
 * asynchronous map loading, and the ready callback sets up the map and then posts an event asking
 * for locations. The locations then arrive through showCompanyLocations, which replaces the
 * markers and fits the camera to them. A shared bounds builder collects every point placed on the
 * map. Tapping a company marker opens an information fragment in the hosting activity.
 */
package com.talvania.gasstation.customview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talvania.gasstation.R;
import com.talvania.gasstation.api.response.CompanyLocation;
import com.talvania.gasstation.events.GetCompanyLocationsEvent;
import com.talvania.gasstation.promotions.CompanyLocationInformationFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CompanyLocationsMap extends RelativeLayout implements View.OnClickListener, GoogleMap.OnMarkerClickListener {
    public static final String TAG = "CompanyLocationsMap";
    ArrayList<CompanyLocation> locations;
    /**
     * Static and filled by the constructor, so createDrawableFromView can only run after at least
     * one instance of this view has been built.
     */
    private static DisplayMetrics displayMetrics;
    private GoogleMap googleMap;
    Context context = null;
    AppCompatActivity activity = null;
    private CompanyLocationInformationFragment locationInfoFragment = null;
    private List<Marker> markers = new ArrayList<Marker>();
    private Marker currentLocationMarker = null;
    private RelativeLayout loadingContainer = null;
    private List<MarkerOptions> markerOptions = null;

    /**
     * Never reset, so the bounds keep growing across calls: the current-location point and every
     * location from earlier showCompanyLocations calls stay inside the camera fit.
     */
    LatLngBounds.Builder boundsBuilder;

    Typeface typeface;
    /**
     * One inflated view is shared by all company markers; getMarkerOptions changes its images and
     * turns it into a bitmap for each marker in turn.
     */
    View markerView;
    TextView priceText;
    ImageView markerImage;
    ImageView companyLogoImage;

    public CompanyLocationsMap(Context context, AttributeSet atts) {
        super(context, atts);

        // The context must be an AppCompatActivity, or this cast throws; later fragment
        // transactions and display metrics depend on it.
        this.activity = (AppCompatActivity) context;
        this.context = context;

        boundsBuilder = new LatLngBounds.Builder();

        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DSEG7Classic-Bold.ttf");
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        markerView = inflater.inflate(R.layout.custom_marker_gas_station, null);
        priceText = (TextView) markerView.findViewById(R.id.priceText);
        markerImage = (ImageView) markerView.findViewById(R.id.markerImage);
        companyLogoImage = (ImageView) markerView.findViewById(R.id.companyLogoImage);
        priceText.setTypeface(typeface);

        displayMetrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LayoutInflater.from(getContext()).inflate(R.layout.custom_view_company_locations_map, this);
        loadingContainer = (RelativeLayout) findViewById(R.id.loadingProgressBarContainer);

        // Must come after the layout is inflated, because the map fragment is found by its id in
        // the activity.
        intializeGoogleMap();
    }

    public void setMapType(int mapType) {
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    public void showProgressBar(boolean showProgressBar) {
        if (loadingContainer != null) {
            if (showProgressBar) {
                loadingContainer.setVisibility(View.VISIBLE);
            } else {
                loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only asks for the map once; the real setup runs later in onMapReady, so googleMap stays null
     * until then and callers such as setMapType ignore calls made before that.
     */
    public void intializeGoogleMap() {
        // Only the lookup and the getMapAsync call are covered; exceptions thrown later inside
        // onMapReady are not caught here.
        try {
            if (googleMap == null) {
                ((MapFragment) ((AppCompatActivity)context).getFragmentManager()
                        .findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        CompanyLocationsMap.this.googleMap = googleMap;

                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        // The preference is stored as a string and parsed as an integer map type
                        // constant; a non-numeric value would make parseInt throw inside the
                        // callback.
                        String mapType = sharedPref.getString(
                                "map_type", "1");

                        CompanyLocationsMap.this.googleMap.setMapType(Integer.parseInt(mapType));
                        CompanyLocationsMap.this.googleMap.getUiSettings().setMapToolbarEnabled(true);
                        CompanyLocationsMap.this.googleMap.getUiSettings().setZoomControlsEnabled(true);
                        CompanyLocationsMap.this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            private float lastZoom = -1;

                            @Override
                            public void onCameraChange(CameraPosition pos) {
                            }
                        });

                        CompanyLocationsMap.this.googleMap.setOnMarkerClickListener(CompanyLocationsMap.this);

                        // Falls back to fixed default coordinates when no last location has been
                        // saved.
                        double lastLatitude = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString("last_location_latitude", "44.802494"));
                        double lastLongitude = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString("last_location_longitude", "20.452800"));

                        setCurrentLocationMarker(new LatLng(lastLatitude, lastLongitude));

                        // Zoom level 11 is only the first view; once locations arrive,
                        // showCompanyLocations animates to fit the collected bounds.
                        CompanyLocationsMap.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLatitude, lastLongitude), 11));

                        // Posted last, so whoever handles the request finds the map and its marker
                        // listener already set up.
                        EventBus.getDefault().post(new GetCompanyLocationsEvent());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the marker on the first call and only moves it later, so there is at most one
     * current-location marker. It needs googleMap to be ready, which onMapReady ensures.
     */
    public void setCurrentLocationMarker(LatLng latLng) {
        if (currentLocationMarker == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_marker_current_location, null);

            // zIndex 100 draws this marker above company markers, which keep the default. It has
            // no tag, so onMarkerClick ignores it.
            currentLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(getResources().getString(R.string.current_location_title))
                    .anchor(0.5f, 1.0f)
                    .zIndex(100)
                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, view))));

        } else {
            currentLocationMarker.setPosition(latLng);
        }

        boundsBuilder.include(latLng);
    }

    /**
     * Lays out the view at the full screen size from the static display metrics, then draws it
     * into a bitmap sized to its measured wrap-content size.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * The returned options hold a bitmap snapshot of the shared marker view taken after the images
     * are set, so each result keeps its own logo even though the next call changes the view again.
     */
    public MarkerOptions getMarkerOptions(CompanyLocation companyLocation) {
        markerImage.setImageResource(getMarkerImage());

        int companyLogoDrawable = 0;

        // Looks up a drawable by name; for company id 7 this looks for company_logo_7, and
        // getIdentifier returns 0 when no such resource exists.
        companyLogoDrawable = getResources().getIdentifier("company_logo_" + Long.toString(companyLocation.getCompanyId()), "drawable", context.getPackageName());

        if (companyLogoDrawable == 0) {
            companyLogoDrawable = getResources().getIdentifier("company_logo_all", "drawable", context.getPackageName());
        }

        companyLogoImage.setImageResource(companyLogoDrawable);

        return new MarkerOptions()
                .position(new LatLng(companyLocation.getLatitude(), companyLocation.getLongitude()))
                .title(companyLocation.getCompanyName())
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromBitmap(CompanyLocationsMap.createDrawableFromView(context, markerView)));
    }

    /**
     * A null list does nothing: no toast, and the old markers stay. An empty list shows a toast,
     * removes the old markers and leaves the camera where it is.
     */
    public void showCompanyLocations(ArrayList<CompanyLocation> locations) {
        this.locations = locations;

        if (this.locations != null) {

            if (this.locations.size() == 0) {
                showToast(getResources().getString(R.string.toast_no_locations_found));
            } else {
                showToast(String.format(getResources().getString(R.string.toast_total_number_of_locations_found), Integer.toString(this.locations.size())));
            }

            if (markers.size() > 0) {
                for (Marker marker : markers) {
                    marker.remove();
                }
                markers.clear();
            }

            if (this.locations.size() > 0) {

                for (CompanyLocation location : this.locations) {
                    markers.add(googleMap.addMarker(getMarkerOptions(location)));
                    // The location is stored as the marker's tag so onMarkerClick can tell company
                    // markers apart and pass their data to the information fragment.
                    markers.get(markers.size()-1).setTag(location);

                    // Include the marker location in order to re-center the map
                    boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                }

                try {
                    // Fits every collected point with 50 pixels of padding; a failure here, such
                    // as the map not being laid out yet, is only logged.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
                    googleMap.animateCamera(cu);
                } catch (Exception e) {
                    System.err.println("IndexOutOfBoundsException: " + e.getMessage());
                }
            }
        }

    }

    public int getMarkerImage() {
        return R.drawable.custom_marker_gas_station;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false so the map still does its default marker handling, such as showing the title,
     * after the fragment is opened.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTag() != null) {
            showProgressBar(true);
            locationInfoFragment = new CompanyLocationInformationFragment();
            locationInfoFragment.setCompanyLocationData((CompanyLocation) marker.getTag());


            activity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_right)
                    .add(R.id.fragment_company_locations_info, locationInfoFragment, "fragment_company_location_info")
                    .addToBackStack(null)
                    .commit();
            // Runs the transaction at once so the fragment is already added when the progress bar
            // is hidden on the next line.
            activity
                    .getSupportFragmentManager()
                    .executePendingTransactions();
            showProgressBar(false);
        }

        return false;
    }

    /**
     * Removes the fragment and also pops the back stack entry added by onMarkerClick, then forgets
     * the reference so a second call does nothing.
     */
    public void removeLocationInfoFragment() {
        if (locationInfoFragment != null) {
            activity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .remove(locationInfoFragment)
                    .commit();
            activity
                    .getSupportFragmentManager()
                    .popBackStack();
            locationInfoFragment = null;
        }
    }
}
