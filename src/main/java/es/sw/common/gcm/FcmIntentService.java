/*
 * Receives Firebase data messages and turns each one that carries publicationCode, publicationName
 * and publicationTitle into a notification. The notification opens AppMainTabActivity with the
 * publication's code, title and xitiCode as extras. onMessageReceived filters messages and
 * increments the static NOTIFICATION_ID. sendNotification(Map) then builds the intent and
 * downloads any cover image, and the three-argument sendNotification posts the result, registering
 * a channel first on Android 8.0 and later. New tokens are only logged, and nothing here stores
 * them.
 */
package es.sw.common.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.AppMainTabActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class FcmIntentService extends FirebaseMessagingService {

    public static final String TAG = "FcmIntentService";

    // Notification stuff
    public static int NOTIFICATION_ID = 1;

    private static final String NOTIFICATION_CHANNEL_ID = "1000";
    private static final String NOTIFICATION_CHANNEL_NAME = "Send location channel";
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Location sending channel";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // A message missing any of the three keys is dropped without notice.
        if(!data.isEmpty() && data.containsKey("publicationCode") && data.containsKey("publicationName") && data.containsKey("publicationTitle")) {
            // The counter is static and mutable and starts at 1, so the first notification uses 2.
            // It serves as both the notification id and the PendingIntent request code.
            NOTIFICATION_ID++;
            sendNotification(data);
        }
    }

    private void sendNotification(Map<String, String> data) {
        String pubCode = data.get("publicationCode");
        String pubName = data.get("publicationName");
        String pubTitle = data.get("publicationTitle");
        // These keys are optional and come back null when absent, so the xitiCode extra may be
        // null and a missing cover falls back to the launcher icon.
        String xitiCode = data.get("xitiCode");
        String publicationCoverURL = data.get("coverUrl");

        String text = String.format(getString(R.string.notification_new_edition_available), pubName);

        Intent intent = new Intent(FcmIntentService.this, AppMainTabActivity.class);
        intent.putExtra("isNotification", true);
        intent.putExtra("text", pubTitle);
        intent.putExtra("code", pubCode);
        intent.putExtra("xitiCode", xitiCode);
        // Starting an activity from a service, which is not an activity context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // PendingIntent treats intents that differ only in their extras as equal, so a distinct
        // request code for each message keeps each notification's extras apart; FLAG_ONE_SHOT lets
        // the intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(FcmIntentService.this, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);
        if(pendingIntent == null)
            return;

        // The download blocks this method until the image arrives or fails, and the next overload
        // replaces a null result with the launcher icon.
        if(publicationCoverURL != null && !publicationCoverURL.isEmpty())
            sendNotification(text, pendingIntent, getBitmapFromURL(publicationCoverURL));
        else
            sendNotification(text, pendingIntent, null);
    }

    private void sendNotification(String message, PendingIntent pendingIntent, Bitmap thumbnail) {
        if(thumbnail == null)
            thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_ic_stat_notify)
                .setLargeIcon(thumbnail)
                .setContentTitle(getResources().getString(es.sw.downloadsdk.R.string.app_name))
                .setContentText(message)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        notificationBuilder.setColor(getResources().getColor(R.color.abar_color));

        notificationBuilder.setContentIntent(pendingIntent);

        // Channels are required from Android 8.0; creating a channel whose id already exists adds
        // no second channel, so repeating this for every message leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel(getApplicationContext(),
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NOTIFICATION_CHANNEL_DESCRIPTION);
            notificationBuilder.setChannelId(channelId);
        }

        notificationBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Opens an HTTP connection to the URL and decodes the response body into a bitmap. A malformed
     * URL or an I/O failure prints the stack trace and returns null, and data that cannot be
     * decoded also yields null.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = null;
            try {
                url = new URL(strURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a plain notification with expandable text under the current NOTIFICATION_ID without
     * incrementing it, so it replaces the latest notification with that id; it has no content
     * intent.
     */
    private void sendNotificationFail(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(es.sw.downloadsdk.R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        notificationBuilder.setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("FCM Service: ", token);
    }

    /**
     * Low importance means no sound, and on Android 8.0 and later the channel, not the builder's
     * DEFAULT_ALL, decides sound and vibration. Returns the given id for setChannelId.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public String createNotificationChannel(Context context, String channelId, String channelName, String channelDescription) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(channelDescription);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }
}
