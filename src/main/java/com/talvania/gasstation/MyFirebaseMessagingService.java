/*
 * Turns incoming Firebase messages that carry a notification part into a system notification whose
 * tap opens an activity chosen by the notification's click action. onMessageReceived ignores
 * data-only messages and passes the notification and its data map to showNotification. There the
 * click action selects MainActivity, WebActivity with extras copied from the data map, or
 * PromotionActivity. A missing or unknown action falls back to MainActivity.
 */
package com.talvania.gasstation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvania.gasstation.promotions.PromotionActivity;
import com.talvania.gasstation.promotions.WebActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = "MyFirebaseMsgService";

    public MyFirebaseMessagingService(){ }

    /*
    Only messages containing notification components are processed.
    */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            //to display the notification, we call showNotification() method
            showNotification(remoteMessage.getNotification(), remoteMessage.getData());
        }
    }
    private void showNotification(RemoteMessage.Notification notification, Map<String, String> data) {

        Intent intent;

        String clickAction = notification.getClickAction();

        // A null click action is mapped to the empty string because switching on a null String
        // throws NullPointerException. The empty string then takes the default branch.
        switch(clickAction == null ? "" : clickAction) {
            case ("ACTIVITY_MAIN"):
                intent = new Intent(this, MainActivity.class);
                break;
            case ("ACTIVITY_WEB"):
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("fromSource", "fcm");
                // Extras are copied as raw strings from the data map. A key missing from the
                // payload yields a null extra, and hasLocations stays a string rather than a
                // boolean.
                intent.putExtra("url", data.get("url"));
                intent.putExtra("companyId", data.get("companyId"));
                intent.putExtra("hasLocations", data.get("hasLocations"));
                intent.putExtra("activityTitle", data.get("activityTitle"));
                break;
            case ("ACTIVITY_PROMOTION"):
                intent = new Intent(this, PromotionActivity.class);
                break;
            default:
                intent = new Intent(this, MainActivity.class);
        }

        // CLEAR_TOP closes activities above an existing instance of the target in its task, so the
        // tap returns to that instance instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification. FLAG_UPDATE_CURRENT therefore replaces
        // the extras of an earlier pending intent, and FLAG_ONE_SHOT lets the intent fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_stat_local_gas_station)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(notificationSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // With the fixed id 0, each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
