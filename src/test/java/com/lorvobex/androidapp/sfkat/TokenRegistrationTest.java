/*
 * Runs the token registration service against the server and checks what the server and the saved
 * settings hold afterwards. The cases are a first token sent with the saved city, an old token
 * replaced, an unchanged one not resent, a failed send retried on the next run, and an offline
 * token fetch rescheduled with a doubled wait. run registers a local broadcast receiver before
 * starting the service and waits for exactly one "registrationComplete". registrationStartedByHome
 * launches the home screen and searches the started-service queue. server_url and GCM_token live
 * in the default preferences, and cityid and the validation data live in the named settings store.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lorvobex.androidapp.sfkat.model.services.RegistrationIntentService;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TokenRegistrationTest extends ServerTestCase {

    String installToken() throws Exception {
        // The token the service is expected to have obtained, requested with the same sender id
        // and scope.
        return InstanceID.getInstance(app).getToken(app.getString(R.string.GCM_SenderID), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
    }

    static int registrations() {
        return requestCount(r -> r.equals("POST /users/registration_gcm_id.json"));
    }

    /** Runs the service on the intent and waits for its "registrationComplete" broadcast. */
    void run(Intent intent) {
        // A one-element array lets the anonymous receiver change the count.
        int[] done = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                done[0]++;
            }
        }, new IntentFilter("registrationComplete"));
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        waitFor("registrationComplete", () -> done[0] == 1);
    }

    /** The service MainActivity starts, or null. */
    Intent registrationStartedByHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent s;
        // Each call removes the next started service; other services are skipped, and null ends
        // the search.
        while ((s = shadowOf(app).getNextStartedService()) != null)
            if (s.getComponent().getClassName().equals(RegistrationIntentService.class.getName()))
                return s;
        return null;
    }

    @Test
    public void theHomeStartsRegistrationAndAFirstTokenIsSentWithTheCity() throws Exception {
        settings().edit().putLong("cityid", 7).putBoolean("firstTimeIn", false).commit();
        Intent service = registrationStartedByHome();
        run(service);
        String token = installToken();
        assertEquals(token, Helpers.getGCMToken(app));
        // gcmTokens is read as a map from token to city id.
        waitFor("the token at the server", () -> Long.valueOf(7).equals(server.gcmTokens().get(token)));
    }

    @Test
    public void aChangedTokenReplacesTheOldOneAndAnUnchangedOneSendsNothing() throws Exception {
        String old = "old-" + UUID.randomUUID();
        // Puts the old token on the server directly, as a form body with city 2, so there is
        // something to replace.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "users/registration_gcm_id.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("GCM_TOKEN=" + old + "&CITY_ID=2").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        // The app's saved token matches what the server holds but differs from the one
        // installToken gives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GCM_token", old).commit();
        settings().edit().putLong("cityid", 2).commit();

        run(new Intent(app, RegistrationIntentService.class));
        String token = installToken();
        waitFor("the replacement", () -> server.gcmTokens().containsKey(token));
        assertFalse(server.gcmTokens().containsKey(old));
        assertEquals(Long.valueOf(2), server.gcmTokens().get(token));

        int sent = registrations();
        run(new Intent(app, RegistrationIntentService.class));
        // The pause plus one looper pass gives a stray send time to reach the server before the
        // count is compared.
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertEquals(sent, registrations());
    }

    @Test
    public void aTokenTheServerDidNotGetIsSentAgainOnTheNextRun() throws Exception {
        String old = "old-" + UUID.randomUUID();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GCM_token", old).commit();
        // The socket is closed on leaving the block, leaving server_url pointing at a port nothing
        // listens on.
        try (ServerSocket closed = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:" + closed.getLocalPort() + "/").commit();
        }
        run(new Intent(app, RegistrationIntentService.class));
        // After the failed send, the saved token is still the old one, not the fetched token.
        waitFor("the failed send", () -> old.equals(Helpers.getGCMToken(app)));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url()).commit();
        run(new Intent(app, RegistrationIntentService.class));
        String token = installToken();
        waitFor("the token at the server", () -> server.gcmTokens().containsKey(token));
    }

    @Test
    public void aTokenFetchFailingOfflineIsTriedAgainLaterWithTheWaitDoubledNotAtOnce() {
        setNetwork(false);
        Intent intent = new Intent(app, RegistrationIntentService.class);
        // Two offline runs: the first retry is expected 30 s out, the second 60 s out.
        for (long wait : new long[]{30000, 60000}) {
            long before = SystemClock.elapsedRealtime();
            run(intent);
            assertNull(shadowOf(app).getNextStartedService());
            ShadowAlarmManager.ScheduledAlarm retry = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            // before is taken ahead of the run and the current time after it, so the window allows
            // for the time the run took.
            assertTrue(retry.triggerAtTime >= before + wait && retry.triggerAtTime <= SystemClock.elapsedRealtime() + wait);
            // The next pass starts the service with the intent the alarm would deliver.
            intent = shadowOf(retry.operation).getSavedIntent();
            assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void theHomeRegistersAgainOnlyForANewVersionOrAfterTheValidationDate() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GCM_token", "kept-token").commit();
        settings().edit().putBoolean("firstTimeIn", false).commit();
        Helpers.saveOldVersion(app);
        Helpers.storeNewDate(app, System.currentTimeMillis());
        // With the token kept, this version saved and the validation date set to now, the home
        // starts no registration.
        assertNull(registrationStartedByHome());

        // A validation time one millisecond in the past makes the home register again.
        settings().edit().putLong("gcm_validation", System.currentTimeMillis() - 1).commit();
        assertTrue(registrationStartedByHome() != null);

        // A saved old_version of 0.9 also leads to a registration.
        settings().edit().putString("old_version", "0.9").commit();
        assertTrue(registrationStartedByHome() != null);
    }
}
