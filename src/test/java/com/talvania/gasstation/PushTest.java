/*
 * Tests how MyFirebaseMessagingService turns incoming messages into notifications. deliver packs
 * alternating keys and values into an intent, starts the service with it and reads the
 * notification posted under id 0. tap returns the intent kept in that notification's content
 * PendingIntent, which the tests then check or use to build the target activity.
 */
package com.talvania.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talvania.gasstation.promotions.PromotionActivity;
import com.talvania.gasstation.promotions.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends TestSupport {

    /** Delivers a message made of extras (title, body, click_action, data) as the host does; returns the notification shown, if any. */
    static Notification deliver(String... extras) {
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // extras[i + 1]. For example, ("title", "t", "body", "b") puts two string extras.
        Intent message = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's getNotification gives null when nothing was posted under that id, which
        // the data-only case checks.
        return shadowOf(manager).getNotification(0);
    }

    static Intent tap(Notification notification) {
        // getSavedIntent returns the intent wrapped in the PendingIntent, as tapping the
        // notification would send it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void webMessageShowsANotificationThatOpensThePage() {
        // All values arrive as strings, like "2" for companyId; the where-to-buy click below reads
        // it as the long 2.
        Notification notification = deliver("title", "New prices", "body", "Diesel is cheaper", "click_action", "ACTIVITY_WEB",
                "url", "https://example.com/offer", "companyId", "2", "hasLocations", "true", "activityTitle", "NordOil offer");

        assertEquals("New prices", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Diesel is cheaper", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = tap(notification);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The web screen's title comes from activityTitle, not from the notification title.
        assertEquals("NordOil offer", web.getTitle());
        assertEquals("https://example.com/offer", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        View whereToBuy = web.findViewById(R.id.buttonWhereToBuy);
        assertEquals(View.VISIBLE, whereToBuy.getVisibility());
        whereToBuy.performClick();
        assertEquals(2L, shadowOf(web).getNextStartedActivity().getLongExtra("companyId", 0));

        // A second web message before the first is tapped opens its own page and company.
        Intent next = tap(deliver("title", "t", "body", "b", "click_action", "ACTIVITY_WEB", "url", "https://example.com/next", "companyId", "3"));
        // companyId is still the string "3" in the tap intent; only the later screens read it as a
        // number.
        assertEquals("https://example.com/next", next.getStringExtra("url"));
        assertEquals("3", next.getStringExtra("companyId"));
    }

    @Test
    public void clickActionPicksTheScreenAndDataOnlyShowsNothing() {
        // A message with neither title nor body posts nothing.
        assertNull(deliver("url", "https://example.com"));
        assertEquals(PromotionActivity.class.getName(), tap(deliver("title", "t", "body", "b", "click_action", "ACTIVITY_PROMOTION")).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), tap(deliver("title", "t", "body", "b", "click_action", "ACTIVITY_MAIN")).getComponent().getClassName());
        // Without click_action the tap opens MainActivity, as ACTIVITY_MAIN does.
        assertEquals(MainActivity.class.getName(), tap(deliver("title", "t", "body", "b")).getComponent().getClassName());
    }
}
