/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and logs each new
 * registration token. onMessageReceived reads the "message" and "AnotherActivity" keys from the
 * data payload and passes them to sendNotification, unless the FastSave "REMOVE_ADS" flag is true.
 * sendNotification registers the "id_product" channel on Android O and later, then builds a
 * notification that opens StartActivity with the AnotherActivity value as an extra. The app icon
 * bitmap and the channel id travel between the two methods through instance fields.
 */
package dev.andro.photoedge.lwp.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dev.andro.photoedge.lwp.R;
import dev.andro.photoedge.lwp.StartActivity;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FireBaseMessageService";
    public static final String FIRE_BASE_TOKEN = "fire_base_token";

    /**
     * Large notification icon, decoded from the app icon on every message before sendNotification
     * reads it.
     */
    Bitmap bitmap;
    /**
     * Empty until sendNotification sets it to "id_product" before building, so the builder and the
     * channel share one id.
     */
    String channel_id = "";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        // The token is only logged; nothing is sent anywhere.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        Log.d("token", token + "");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Logging only; the data map is read below whether or not it is empty.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Map.get gives null for an absent key, so a message without "message" shows a
        // notification with no body text.
        String message = remoteMessage.getData().get("message");
        String image = remoteMessage.getData().get("image");
        String AnotherActivity = remoteMessage.getData().get("AnotherActivity");

        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);

        // FastSave.init must run before getInstance; any exception from the lookup or from
        // building the notification is logged here, so a bad message never escapes the service.
        try {
            FastSave.init(getApplicationContext());
            // Defaults to false, so a notification is shown unless the flag has been stored as
            // true.
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                sendNotification(message, bitmap, AnotherActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Notification:", "App Crash!");
        }

    }

    private void sendNotification(String messageBody, Bitmap img, String AnotherActivity) {
        NotificationManager notificationManager;
        channel_id = "id_product";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channel_id);
        // Channels exist only from Android O on. The same id is registered on each message, and
        // the system keeps an existing channel's user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "Product";// The user-visible name of the channel.
            String description = "Notifications regarding our products";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channel_id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channel_id);
        }

        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP reuses a StartActivity already in the task and closes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", AnotherActivity);
        // The notification's random id is also the request code, so each notification keeps its
        // own intent; FLAG_ONE_SHOT lets it fire once.
        int notificationId = getRandomInteger(1000, 0);
        // notificationId ranges from 0 to 999. Two messages that draw the same number share a
        // request code and an id, so the later one replaces the earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int smallIcon = getNotificationIcon();
        mBuilder.setLargeIcon(img);
        mBuilder.setSmallIcon(smallIcon);
        mBuilder.setContentTitle(getApplication().getResources().getString(R.string.app_name));
        mBuilder.setContentText(messageBody);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager1.notify(notificationId, mBuilder.build());
    }

    /**
     * Maximum comes first and is exclusive. Math.random() lies in [0,1), so (1000, 0) with 0.4567
     * gives (int) 456.7 = 456; results run from minimum to maximum - 1.
     */
    public int getRandomInteger(int maximum, int minimum) {
        return ((int) (Math.random() * (maximum - minimum))) + minimum;
    }

    /**
     * From Lollipop on, the status bar draws small icons from their alpha only. Those versions use
     * a flat status drawable, and older ones use the full-colour app icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.eu_consent_ic_stat_notify : R.mipmap.icon;
    }

}
