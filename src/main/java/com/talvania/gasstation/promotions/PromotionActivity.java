/*
 * Promotions screen: fetches promotion types and promotions from the server and shows one tab per
 * type, each listing that type's promotions. onCreate applies the saved interface language, builds
 * the layout and API client, and starts the request. The callback stores the results and calls
 * setTabs, which fills a FragmentTitleAdapter with one PlaceholderFragment per type. The
 * promotions list is static, so each PlaceholderFragment filters it by its own type id when it
 * builds its view. Tapping a promotion opens WebActivity with that promotion's url and company
 * details.
 */
package com.talvania.gasstation.promotions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvania.gasstation.R;
import com.talvania.gasstation.api.GasStationClient;
import com.talvania.gasstation.api.GasStationInterface;
import com.talvania.gasstation.api.response.Promotion;
import com.talvania.gasstation.api.response.PromotionType;
import com.talvania.gasstation.api.response.ServerPromotionsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class PromotionActivity extends AppCompatActivity {

    String TAG = "PromotionActivity";

    GasStationInterface api;

    /**
     * The last types received; the same list is passed to setTabs.
     */
    ArrayList<PromotionType> promotionTypes = null;
    /**
     * Static so PlaceholderFragment instances can read it through the class name; it is replaced
     * on each successful response and outlives any single activity instance in the process.
     */
    static ArrayList<Promotion> promotions = null;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager secondaryViewPager;
    /**
     * May stay null if the layout has no such view; showProgressBar then does nothing.
     */
    private RelativeLayout loadingContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The value "0" means no override, so the device locale stays in effect.
        String user_interface_language = settings.getString("user_interface_language", "0");
        if(!user_interface_language.equals("0")) {
            // Applied before setContentView so the inflated layout and the toolbar title use the
            // chosen language's resources.
            setLanguage(user_interface_language);
        }
        setContentView(R.layout.activity_promotion);

        // Get the toolbar view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_promotion));
            // Set back arrow to toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loadingContainer = (RelativeLayout) findViewById(R.id.loadingProgressBarContainer);

        // The date pattern is passed to GasStationClient.getClient; this screen uses a
        // space-separated form with no T.
        api = GasStationClient.getClient("yyyy-MM-dd HH:mm:ss").create(GasStationInterface.class);

        getPromotions();
    }

    public void getPromotions() {

        // Shown before the call and hidden on every callback path, including a response with a
        // false status.
        showProgressBar(true);

        Call<ServerPromotionsResponse> call = api.getPromotionsData();
        call.enqueue(new retrofit2.Callback<ServerPromotionsResponse>() {
            @Override
            public void onResponse(Call<ServerPromotionsResponse> call, Response<ServerPromotionsResponse> response) {
                if(response == null || response.body() == null) {
                    // The suffix (1) marks a missing body and (2) a failed call, so the two cases
                    // can be told apart within the same toast text.
                    showToast(getResources().getString(R.string.toast_server_error) + " (1)");
                } else {
                    if (response.body().isStatus()) {
                        promotionTypes = response.body().getPromotionTypes();
                        // Stored in the static field before setTabs, because the fragments created
                        // there read it when they build their views.
                        promotions = response.body().getPromotions();
                        setTabs(promotionTypes, promotions);
                    }
                }
                showProgressBar(false);
            }

            @Override
            public void onFailure(Call<ServerPromotionsResponse> call, Throwable t) {
                showToast(getResources().getString(R.string.toast_server_error) + " (2)");
                showProgressBar(false);
            }
        });
    }

    public void setTabs(ArrayList<PromotionType> promotionTypes, ArrayList<Promotion> promotions)
    {
        // The views are looked up here rather than in onCreate, since tabs are built only once
        // data arrives.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentTitleAdapter adapter = new FragmentTitleAdapter(getSupportFragmentManager());

        // One page per type, in server order; an empty list gives a pager with no pages.
        for(PromotionType pt: promotionTypes) {
            Fragment fragment = PlaceholderFragment.newInstance(pt);
            adapter.addFragment(fragment, pt.getPromotionTypeName());
        }

        // Set adapter
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * A fragment listing the promotions of one promotion type.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_TYPE_ID = "promotion_type_id";
        private static final String ARG_TYPE_NAME = "promotion_type_name";

        Long promotionTypeId;
        String promotionTypeName = "";

        /**
         * Kept with the fragment instance; onCreateView fills it only while it is empty.
         */
        ArrayList<Promotion> promotions =  new ArrayList<>();

        /**
         * The id and name go into the arguments bundle, which the framework restores when it
         * recreates the fragment, rather than into fields.
         */
        public static PlaceholderFragment newInstance(PromotionType promotionType) {
            Long id = promotionType.getId();
            String name = promotionType.getPromotionTypeName();
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putLong(ARG_TYPE_ID, id);
            args.putString(ARG_TYPE_NAME, name);
            fragment.setArguments(args);

            return fragment;
        }


        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            promotionTypeId = getArguments().getLong(ARG_TYPE_ID);
            promotionTypeName = getArguments().getString(ARG_TYPE_NAME);

            View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
            TextView noOffersView = (TextView) rootView.findViewById(R.id.promotion_no_offers);
            ListView listView = (ListView) rootView.findViewById(R.id.promotions_list_view);

            // The empty check stops duplicates when the pager destroys and rebuilds this
            // fragment's view while keeping the instance. Example: type id 3 and a static list
            // with types 3, 1, 3 give two entries here.
            if (promotions.size() == 0 && PromotionActivity.promotions != null) {
                for (Promotion pr : PromotionActivity.promotions) {
                    // Long.equals matches by value and is true only for a Long argument.
                    if(promotionTypeId.equals(pr.getPromotionTypeId())) {
                        promotions.add(pr);
                    }
                }
            }

            // The no-offers text stays as the layout defines it unless at least one promotion
            // matched.
            if(promotions.size() > 0) {
                noOffersView.setVisibility(View.GONE);
            }

            // The adapter and the click handler share the same list, so pos indexes the promotion
            // that was shown.
            PromotionArrayAdapter adapter = new PromotionArrayAdapter(getContext(), promotions);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The extras use the keys companyId and activityTitle, the same names
                    // CompanyLocationsActivity reads from its own intent.
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", promotions.get(pos).getPromotionUrl());
                    intent.putExtra("companyId", promotions.get(pos).getCompanyId());
                    intent.putExtra("hasLocations", promotions.get(pos).getHasLocations());
                    intent.putExtra("activityTitle", promotions.get(pos).getCompanyName());
                    startActivity(intent);
                }
            });

            return rootView;
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i
     * names page i.
     */
    class FragmentTitleAdapter extends FragmentPagerAdapter {
        // Fragments
        private final List<Fragment> fragments = new ArrayList<>();
        // Fragment Titles
        private final List<String> titles = new ArrayList<>();

        // Constructor
        public FragmentTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment; FragmentPagerAdapter asks for it only when the
            // FragmentManager does not already hold a fragment for that page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // Add Fragment method
        public void addFragment(Fragment fragment, String fragmentTitle) {
            fragments.add(fragment);
            titles.add(fragmentTitle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void setLanguage(String language_code){
        // Sets the default locale and pushes a fresh configuration, holding only this locale, into
        // the application's resources.
        Locale locale = new Locale(language_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getApplicationContext().getResources().updateConfiguration(config, null);
    }

    public void showProgressBar(boolean show) {
        // No-op when the loading container was not found in the layout.
        if(loadingContainer == null) return;
        if(show) {
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.setVisibility(View.GONE);
        }
    }
}
