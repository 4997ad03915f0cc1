/*
 * Turns incoming GCM push messages into one system notification that opens a screen chosen from
 * the ids in the message. onMessageReceived reads string fields from the data bundle and hands
 * them to sendNotification. Without a photo URL, sendNotification builds the notification at once
 * with the launcher icon. With one, it runs an AsyncTask that downloads the image in the
 * background and then calls startNotification on the main thread, passing every field along as a
 * string.
 */
package com.lorvobex.androidapp.sfkat.model.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.LoginActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;
import com.lorvobex.androidapp.sfkat.views.ProfileActivity;
import com.rollbar.android.Rollbar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {


            String message = data.getString("message");
            String username = data.getString("user_name");
            String photo_url = data.getString("photo_url");
            String type = data.getString("type");
            // Each id defaults to 0 when its key is absent, and startNotification treats 0 as "no
            // target". A present but non-numeric value throws NumberFormatException, which the
            // catch below reports, and no notification is shown.
            int dealId = (data.getString("deal_id") == null ? 0 : Integer.parseInt(data.getString("deal_id")));
            int domainId = (data.getString("domain_id") == null ? 0 : Integer.parseInt(data.getString("domain_id")));
            int profileId = (data.getString("profile_id") == null ? 0 : Integer.parseInt(data.getString("profile_id")));
            // Boolean.parseBoolean already gives false for null or anything but "true" in any
            // case, so the null check only makes the default explicit.
            boolean is_home = (data.getString("home_page") == null ? false : Boolean.parseBoolean(data.getString("home_page")));
            boolean is_login = (data.getString("login_page") == null ? false : Boolean.parseBoolean(data.getString("login_page")));
            long not_id = (data.getString("notification_id") == null ? 0 : Long.parseLong(data.getString("notification_id")));

            sendNotification(message, username, photo_url, type, dealId, domainId, profileId, is_home, is_login, not_id);
        }catch (Exception e)
        {
            Rollbar.reportException(e, "warning");
        }

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     */
    private void sendNotification(String message, String username, String photo_url, String type, int dealId, int domainId, int profileId, boolean ishome, boolean islogin, long not_id) {

        // An empty URL counts the same as a missing one, so the launcher icon becomes the large
        // icon.
        if (photo_url == null || photo_url.isEmpty()) {
            startNotification(message, username, BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher), type, dealId, domainId, profileId, ishome, islogin,not_id);

        } else {
            sendNotificationclass s = new sendNotificationclass(this);
            // AsyncTask takes only strings, so ints and booleans are turned into text here and
            // parsed back in onPostExecute. The order fixes the indices: 0 message, 1 user name, 2
            // photo URL, 3 type, 4 deal id, 5 domain id, 6 profile id, 7 home flag, 8 login flag,
            // 9 notification id.
            s.execute(message, username, photo_url, type, "" + dealId, "" + domainId, "" + profileId, "" + ishome, "" + islogin,""+not_id);
        }
    }

    private class sendNotificationclass extends AsyncTask<String, Void, Bitmap> {
        Context ctx;
        /**
         * Holds the arguments from doInBackground, because onPostExecute receives only the bitmap
         * and still needs the other fields.
         */
        String[] params;

        public sendNotificationclass(Context context) {
            super();
            this.ctx = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            this.params = params;
            InputStream in = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[2]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image; that null,
                // like a failed download, still leads to a notification, just without a large
                // icon.
                return BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                Rollbar.reportException(e, "warning");
            } catch (IOException e) {
                Rollbar.reportException(e, "warning");
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            // Reached only after one of the caught failures above.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                // Runs on the main thread after the download. Parsing cannot fail here for values
                // that began as ints, longs and booleans, but any exception is reported and the
                // notification is dropped.
                startNotification(params[0], params[1], result, params[3], Integer.parseInt(params[4]), Integer.parseInt(params[5])
                        , Integer.parseInt(params[6]), Boolean.parseBoolean(params[7]), Boolean.parseBoolean(params[8]),Long.parseLong(params[9]));
            }catch (Exception e)
            {
                Rollbar.reportException(e, "warning");
            }
        }
    }

    private void startNotification(String message, String username, Bitmap photo, String type, int dealId, int domainId, int profileId, boolean ishome, boolean islogin,long not_id) {
        Intent intent;
        // The first nonzero id wins, in the order deal, domain, profile; otherwise the login
        // screen opens if login_page was true, else the main screen. For example, deal_id absent
        // and domain_id "5" opens DomainDealsActivity with domain_id 5 and an empty title.
        if (dealId != 0) {
            intent = new Intent(this, DealShowActivity.class);
            intent.putExtra("deal_id", dealId);
        } else {
            if (domainId != 0) {
                intent = new Intent(this, DomainDealsActivity.class);
                intent.putExtra("domain_id",domainId);
                intent.putExtra("domain_title","");
            } else {
                if (profileId != 0) {
                    intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("profile_id", profileId);

                } else {
                    if (islogin) {
                        intent = new Intent(this, LoginActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                }
            }
        }
        // If the target activity is already in the task, the activities above it are closed and
        // that instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationId",not_id);
        // The request code comes from the current time cut to an int, so PendingIntents made in
        // different milliseconds stay separate and each keeps its own extras. FLAG_ONE_SHOT allows
        // each to be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis()/* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(photo)
                .setContentTitle(username)
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, each new notification replaces the one shown before instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
