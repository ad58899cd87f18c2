/*
 * Tests the menu screens of MainActivity and its start-up prompts: phone numbers, sharing, the
 * about dialog with its privacy policy, the first-start intro and the rate dialog. main() starts a
 * user who has seen the intro. started and opened read the application's queue of started intents,
 * and each read removes what it returns. open checks an intent's target before building that
 * activity.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends TestSupport {

    /** MainActivity of a user who has seen the intro. */
    static MainActivity main() {
        // commit writes at once rather than in the background, so MainActivity reads the flag
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstStart2", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent started() {
        // Each call removes the next intent from the queue and returns it; it returns null once
        // the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Whether an activity of the type was started since the last look. */
    static boolean opened(Class<?> type) {
        boolean found = false;
        // Drains the whole queue, so a later call sees only activities started after this one.
        // Intents without a component, such as implicit ones, are skipped by the null check.
        for (Intent intent; (intent = started()) != null; ) {
            found |= intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with the target's name when another activity was started, before anything is built
        // from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void phoneNumbersMenuListsNamesWithNumbers() {
        shadowOf(main()).clickMenuItem(R.id.action_important_phone_numbers);
        ListView list = open(PhoneNumbersActivity.class, started()).findViewById(R.id.listViewPhoneNumbers);

        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textViewPhoneNumberName)).getText() + " " + ((TextView) row.findViewById(R.id.textViewPhoneNumber)).getText());
        }
        // Rows are compared as a list, so both their order and the exact number strings matter.
        assertEquals(List.of("Police 192", "Fire brigade 193", "Ambulance 194", "Road assistance 1987", "European emergency number 112"), rows);
    }

    @Test
    public void shareMenuOffersThePlainTextWithTheStoreLink() {
        shadowOf(main()).clickMenuItem(R.id.action_share);
        Intent chooser = started();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Gas station prices near you", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is compared exactly, including the space and the two newlines after the link.
        assertEquals("Find the cheapest fuel near you: https://play.google.com/store/apps/details?id=com.talvania.gasstation \n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutDialogOpensThePrivacyPolicy() throws Exception {
        shadowOf(main()).clickMenuItem(R.id.action_about_us);
        Dialog about = ShadowDialog.getLatestDialog();

        assertTrue(about.isShowing());
        about.findViewById(R.id.buttonPrivacyPolicy).performClick();
        HtmlActivity policy = open(HtmlActivity.class, started());
        assertEquals("Privacy policy", policy.getTitle());
        String url = shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // open throws IOException when the asset is absent, so this also proves the policy file
        // ships with the app.
        policy.getAssets().open("privacy_policy.html").close();
    }

    @Test
    public void introOpensOnTheFirstStartOnly() throws Exception {
        // The application's preferences start empty in each test, so this launch counts as a first
        // start; the intro may start later, hence the wait.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> opened(IntroActivity.class));

        // Sleeping, then running the looper, gives a delayed start the chance to happen before the
        // test asserts that none took place.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(opened(IntroActivity.class));
    }

    @Test
    public void rateDialogWaitsForFourDaysAndFiveLaunches() throws Exception {
        // AppRate keeps the first application it saw; each test has its own.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Clearing the static field makes the next MainActivity start build a new instance for
        // this test's application.
        singleton.set(null, null);
        // The test edits the library's own preference file directly to move the install date back.
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0);
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long day = 24 * 60 * 60 * 1000L;

        // An install three days old gets no dialog, even after five launches.
        rate.edit().putLong("android_rate_install_date", System.currentTimeMillis() - 3 * day).commit();
        for (int launch = 1; launch <= 5; launch++) {
            main();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // clear() drops all that the earlier launches wrote to the file, so counting starts again.
        // The extra minute keeps the age past four days while the test runs.
        rate.edit().clear().putLong("android_rate_install_date", System.currentTimeMillis() - 4 * day - 60000).commit();
        for (int launch = 1; launch <= 4; launch++) {
            main();
            assertNull(ShadowDialog.getLatestDialog());
        }
        main();
        // At four days old, launches one to four show nothing and the fifth shows the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
