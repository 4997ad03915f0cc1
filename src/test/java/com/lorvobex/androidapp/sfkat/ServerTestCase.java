package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import dealsserver.DealsServer;

/**
 * Runs the app against the deals server stand-in on this machine: one server for the whole run,
 * the app's server_url setting pointed at it and the network reported as connected before each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected static DealsServer server;
    protected Application app;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null)
            server = DealsServer.start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url()).commit();
        setNetwork(true);
        // Google Analytics logs each hit instead of sending it: no test sends anything to Google
        GoogleAnalytics.getInstance(app).setDryRun(true);
    }

    protected SharedPreferences settings() {
        return app.getSharedPreferences("com.ideastrom.androidapp.sfkat", 0);
    }

    /** Saves a signed-in user with the given server token, as LoginActivity does after a login. */
    protected void logIn(FacebookResponse.FacebookUser user, String token) {
        user.setAuthentication_token(token);
        user.saveToPreferencses(app);
        settings().edit().putBoolean("isUserLogedIn", true).putBoolean("firstTimeIn", false).commit();
    }

    protected void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** How many requests the server has had that match. */
    protected static int requestCount(Predicate<String> match) {
        return (int) server.requests().stream().filter(match).count();
    }

    /**
     * Runs the main looper until the condition holds; the server's replies arrive on other threads.
     * The looper's clock moves on as it waits, so frames (layout passes) run as on a device.
     */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
