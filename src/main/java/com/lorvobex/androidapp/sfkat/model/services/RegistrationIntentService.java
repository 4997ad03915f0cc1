package com.lorvobex.androidapp.sfkat.model.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lorvobex.androidapp.sfkat.R;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.mediators.HomeDataMediator;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.rollbar.android.Rollbar;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * onHandleIntent runs on a worker thread, and intents are handled one at a time.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        InstanceID instanceID = InstanceID.getInstance(this);
        String senderId = getResources().getString(R.string.GCM_SenderID);
        try {
            // request token that will be used by the server to send push notifications
            String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            // send the token to the app server.
            sendRegistrationToServer(token);

        } catch (IOException e) {
            // On a token failure the sent flag is cleared and the service is started again later,
            // after a wait that doubles with each failure, starting at 30 seconds.
            Rollbar.reportException(e, "critical");
            sharedPreferences.edit().putBoolean("token_sent_toserver", false).apply();
            long backoff = intent.getLongExtra("backoff", 30000);
            Intent sintent = new Intent(this, RegistrationIntentService.class).putExtra("backoff", backoff * 2);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + backoff, PendingIntent.getService(this, 0, sintent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on failure as well as on success. On success it goes out before the server request
        // has finished.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }


    /**
     * sending token to the server so it can be used in messaging
     *
     * @param token received for the current user
     */
    private void sendRegistrationToServer(final String token) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // The old token must be read before the next line overwrites it, or the comparison below
        // would always see equal tokens.
        final String oldGCM = Helpers.getGCMToken(this);
        shared.edit().putString("GCM_token", token).apply();
        // cityid is 0 when no city has been stored.
        final long cityid = getSharedPreferences("com.ideastrom.androidapp.sfkat", MODE_PRIVATE).getLong("cityid", 0);
        // the server request is started from the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // token, oldGCM and cityid are final because the runnable runs after onHandleIntent may
        // have returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HomeDataMediator mediator = new HomeDataMediator(RegistrationIntentService.this);
                // When the token is unchanged, nothing is sent.
                if (!oldGCM.equals(token)) {
                    // An empty stored token means this is the first registration. Otherwise the
                    // server is told which token to replace.
                    if (oldGCM.isEmpty()) {
                        mediator.sendGCMToken(token,cityid, getResponseCallback(oldGCM));
                    } else {
                        mediator.sendGCMWitholdToken(token, oldGCM, cityid,getResponseCallback(oldGCM));
                    }
                }
            }
        });

    }

    private Callback<FacebookResponse> getResponseCallback(final String oldGCM) {
        Callback<FacebookResponse> responseCallback = new Callback<FacebookResponse>() {
            @Override
            public void success(FacebookResponse fbres, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                // The old token is stored back, so the next run sees the new token as changed and
                // sends it again.
                Rollbar.reportException(error, "critical", "GCM registration with server failed");
                PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this).edit().putString("GCM_token", oldGCM).apply();
            }
        };
        return responseCallback;
    }
}
