package com.zenneren;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.SplashActivity;
import com.zenneren.realm.LoginUser;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Receives FCM pushes, bumps the stored user's unread count and posts a system notification built
 * from the data payload.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFCM", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData() != null) {
            Log.d("MyFCM", "Data: " + remoteMessage.getData().toString());
        }
        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            try {
                // The counter rises only when a LoginUser row exists; guests stored as LoginUser
                // count too.
                Realm realm = Realm.getDefaultInstance();
                LoginUser loginUser = realm.where(LoginUser.class).findFirst();
                if (loginUser != null) {
                    realm.beginTransaction();
                    loginUser.setNotificationCount(loginUser.getNotificationCount() + 1);
                    realm.commitTransaction();
                }
                // This instance closes before showNotification, which opens and closes its own.
                if (realm != null) {
                    realm.close();
                }
                // Only JSONException is caught here; a runtime exception from payload parsing
                // leaves this method.
                showNotification(this.getApplicationContext(), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String, String> dataMessage = remoteMessage.getData();
            Set<String> keySets = dataMessage.keySet();
            for (String key : keySets) {
                Log.d("MyFCM", "Key: " + key + ":" + dataMessage.get(key));
            }
        } else {
            Log.d("MyFCM", "Key: " + "No Found");
        }

    }

    /**
     * Downloads the image and returns it with a corner radius of half its shorter side, or null
     * when the connection or read throws IOException.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap roundedBitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
            // A 120x80 image gets radius 40, which rounds the ends of the shorter side fully.
            dr.setCornerRadius(Math.min(myBitmap.getWidth(), myBitmap.getHeight()) / 2.0f);
            roundedBitmap = dr.getBitmap();
            return roundedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return roundedBitmap;
    }

    /**
     * Posts nothing when no LoginUser is stored. Uses payload keys post_title, body, icon, type
     * and redirect_id.
     */
    private void showNotification(Context context, Map<String, String> data) throws JSONException {
        Realm realm = Realm.getDefaultInstance();
        LoginUser loginUser = realm.where(LoginUser.class).findFirst();
        if (loginUser != null) {
            String title = data.get("post_title");
            String message = data.get("body");
            String tickerText = String.format(Locale.getDefault(), "%s: %s", title, message);
            int color = ContextCompat.getColor(context, R.color.colorAccent);
            // all defaults when sound is on, otherwise vibrate and lights only
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(tickerText)
                    .setColor(color)
                    .setDefaults(loginUser.isNotificationSound() ? -1 : 6)
                    .setAutoCancel(true);
            try {
                // Any failure while fetching the icon only drops the large icon; the notification
                // is still posted.
                Bitmap result = getBitmapFromURL(data.get("icon"));
                if (result != null) {
                    mBuilder.setLargeIcon(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // notification id taken from the lower digits of the current time
            int id = Integer.parseInt(("" + System.currentTimeMillis()).substring(4));
            PendingIntent pIntent = getDefaultPendingIntent(context, data, id);
            mBuilder.setContentIntent(pIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(id, mBuilder.build());
        }
        realm.close();
    }

    /**
     * Posts a notification with fixed texts that opens MainActivity, using every default and
     * ignoring the sound setting.
     */
    private void showNotification(Context context) throws JSONException {
        Intent intent = new Intent(this, MainActivity.class);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_noty)
                        .setContentTitle("title")
                        .setContentText("message")
                        .setTicker("text")
                        .setDefaults(-1)
                        .setAutoCancel(true);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        mBuilder.setContentIntent(pIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a 13-digit time such as 1234567890123 the id is 567890123; nine digits always fit
        // in an int.
        mNotificationManager.notify(Integer.parseInt(("" + System.currentTimeMillis()).substring(4)), mBuilder.build());
    }

    /**
     * Builds the tap action for SplashActivity, carrying the message type and numeric target id.
     */
    private PendingIntent getDefaultPendingIntent(Context context, Map<String, String> data, int id) {
        Intent intentSendTo = new Intent(context, SplashActivity.class);
        intentSendTo.putExtra("from_noty", true);
        intentSendTo.putExtra("type", data.get("type"));
        // redirect_id must be present and numeric; otherwise this throws and no notification is
        // posted.
        intentSendTo.putExtra("redirect_id", Long.parseLong(data.get("redirect_id").trim()));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intentSendTo);
        // The notification id is the request code, so each notification keeps its own target.
        return stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
