/*
 * Robolectric tests of the promotions screen, reached the way a user reaches it, from
 * MainActivity's menu. openPromotions builds that route; page selects a tab and returns the view
 * of its fragment; activeUntil builds the expected expiry line from today's date. The first test
 * goes from the tabs through a promotion's web page to the company locations screen. The second
 * breaks the server to check the two error toasts. Both rely on TestSupport's per-test server and
 * on waitFor, which runs the main looper until the server's replies have been handled.
 */
package com.talvania.gasstation;

import static com.talvania.gasstation.CompanyLocationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvania.gasstation.promotions.CompanyLocationsActivity;
import com.talvania.gasstation.promotions.PromotionActivity;
import com.talvania.gasstation.promotions.WebActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PromotionsTest extends TestSupport {

    /**
     * Asserts that the menu's intent targets PromotionActivity, then builds that activity from the
     * same intent, so it starts exactly as the menu asked.
     */
    static PromotionActivity openPromotions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_promotion);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
    }

    /** Selects tab i and returns its page. */
    static View page(PromotionActivity activity, int i) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(i).select();
        // Fragment.getView is null until the fragment has built its view, so callers get pages
        // through this method, which selects the tab first.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /**
     * Calendar adds whole days to the current moment, so for days = 3 the date part is today plus
     * three days, shown as weekday, day.month.year. EEE takes the default locale's short weekday
     * name.
     */
    static String activeUntil(int days) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, days);
        return "Active for " + days + " more days, until " + new SimpleDateFormat("EEE, dd.MM.yyyy").format(end.getTime());
    }

    @Test
    public void promotionsByTypeOpenTheirPageAndWhereToBuy() throws Exception {
        // Tabs exist only after the promotions reply has been handled on the main looper, so the
        // test polls instead of asserting at once.
        PromotionActivity activity = openPromotions();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Fuel", tabs.getTabAt(0).getText());
        assertEquals("Car care", tabs.getTabAt(2).getText());

        ListView fuel = page(activity, 0).findViewById(R.id.promotions_list_view);
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.promotion_no_offers).getVisibility());
        assertEquals(2, fuel.getAdapter().getCount());
        View row = fuel.getAdapter().getView(0, null, fuel);
        // getCreatedFromResId tells which drawable resource the logo image was loaded from.
        assertEquals(R.drawable.company_logo_all, shadowOf(((ImageView) row.findViewById(R.id.imageViewCompanyLogo)).getDrawable()).getCreatedFromResId());
        assertEquals("Talvania Petrol", text(row, R.id.textViewCompanyName));
        assertEquals("Diesel weekend", text(row, R.id.textViewTitle));
        assertEquals("Diesel 0.05 EUR cheaper at all Talvania stations.", text(row, R.id.textViewText));
        // The promotion ending in three days must be red, while the shop promotion ending in
        // twenty days below must not be. So the colour marks a near end, with a cutoff somewhere
        // between 3 and 20 days.
        TextView until = row.findViewById(R.id.textViewActiveUntil);
        assertEquals(activeUntil(3), until.getText().toString());
        assertEquals(Color.RED, until.getCurrentTextColor());
        row = fuel.getAdapter().getView(1, null, fuel);
        assertEquals("Club points doubled", text(row, R.id.textViewTitle));
        // The second fuel promotion shows no expiry line at all.
        assertEquals(View.GONE, row.findViewById(R.id.textViewActiveUntil).getVisibility());

        ListView shop = page(activity, 1).findViewById(R.id.promotions_list_view);
        row = shop.getAdapter().getView(0, null, shop);
        until = row.findViewById(R.id.textViewActiveUntil);
        assertEquals(activeUntil(20), until.getText().toString());
        assertEquals(View.VISIBLE, until.getVisibility());
        assertNotEquals(Color.RED, until.getCurrentTextColor());

        // The third tab, "Car care", has no promotions, so only its no-offers view shows.
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.promotion_no_offers).getVisibility());

        // Passing a null view with position 0 is enough to make the list's click listener act on
        // the first promotion.
        fuel.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The WebActivity takes the company name as its title and loads the promotion's page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("Talvania Petrol", web.getTitle().toString());
        assertEquals("https://promo.talvania.example/p/1", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // This promotion's company has locations, so its button leads on with companyId 1 and the
        // company name as the next screen's title.
        View whereToBuy = web.findViewById(R.id.buttonWhereToBuy);
        assertEquals(View.VISIBLE, whereToBuy.getVisibility());
        whereToBuy.performClick();
        intent = shadowOf(web).getNextStartedActivity();
        assertEquals(CompanyLocationsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("companyId", 0));
        assertEquals("Talvania Petrol", intent.getStringExtra("activityTitle"));

        // The first shop promotion opens a web page with the where-to-buy button hidden.
        shop.performItemClick(null, 0, 0);
        web = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.buttonWhereToBuy).getVisibility());
    }

    @Test
    public void serverErrorsShowTheirToasts() throws Exception {
        // breakServer(500) answers every request with status 500 and no body; breakServer(null)
        // leaves the port closed. The expected toasts end in (1) and (2), so these two failures
        // are told apart.
        try {
            breakServer(500);
            // Built without an intent, so the fetch starts straight away and is not reached
            // through MainActivity.
            PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Server error, please try again later (1)", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressBarContainer).getVisibility());

            // reset clears the latest toast, so the next waitFor waits for a new toast rather than
            // seeing the first one again.
            ShadowToast.reset();
            breakServer(null);
            Robolectric.buildActivity(PromotionActivity.class).setup();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Server error, please try again later (2)", ShadowToast.getTextOfLatestToast());
        } finally {
            // The app keeps the port from the system property, so the normal server must come back
            // on that same port before the next test.
            restoreServer();
        }
    }
}
