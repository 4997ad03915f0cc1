/*
 * Robolectric tests of login, logout, the saved expiry and the city picker, run against the server
 * fixture of ServerTestCase. Each test drives real activities and then polls with waitFor while
 * the asynchronous requests complete. It then checks the saved preferences, the home screen's
 * views and what the server recorded. The first test runs the whole first launch, from the home
 * screen through the login screen and back. The others seed the state they need through logIn or
 * the preferences.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.OwnerContactInfo;
import com.lorvobex.androidapp.sfkat.model.mediators.CreateDealDataMediator;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.LoginActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountTest extends ServerTestCase {

    @Test
    public void loginSavesTheUserAndAuthenticatesLaterRequests() {
        // setup runs create, start and resume, so the home screen is already showing the
        // logged-out state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_main_login).getVisibility());
        // the first launch opens the login screen
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is built from the very intent the home screen sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // finish() runs only after a successful server reply, so isFinishing marks an accepted
        // login.
        waitFor("login", login::isFinishing);

        assertTrue(settings().getBoolean("isUserLogedIn", false));
        // No city was stored before, so login writes -1. The default of 0 would show if it had
        // not.
        assertEquals(-1, settings().getLong("cityid", 0));
        // The name is the one the server returned, read back from where the login saved it.
        FacebookResponse.FacebookUser user = FacebookResponse.FacebookUser.getSavedPreferences(app);
        assertEquals("مستخدم جديد", user.getName());

        // This walks home through stop and restart, as when the login screen closes, so the home
        // screen redraws from the saved user.
        controller.pause().stop().restart().start().resume();
        TextView welcome = (TextView) home.findViewById(R.id.txt_main_welcome);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertTrue(welcome.getText().toString().contains("مستخدم جديد"));
        assertEquals(View.GONE, home.findViewById(R.id.txt_main_login).getVisibility());

        // the app's requests now name the user
        int before = server.activities().size();
        // The callback is ignored. The test watches the server's activity log, and the count taken
        // before makes sure the record is new.
        new CreateDealDataMediator(home).registerWithServer(new Callback<String>() {
            @Override public void success(String s, Response response) { }
            @Override public void failure(RetrofitError error) { }
        });
        waitFor("the activity", () -> server.activities().size() > before);
        List<Map<String, String>> acts = server.activities();
        // The newest record names the saved user, so requests made after login carry the login.
        assertEquals(String.valueOf(user.getId()), acts.get(acts.size() - 1).get("user_id"));
    }

    @Test
    public void logoutSignsOutOnTheServerAndForgetsTheLogin() throws Exception {
        // A token the server fixture accepts for user 4, which logIn stores as if that user had
        // logged in.
        String token = server.tokenFor(4);
        FacebookResponse.FacebookUser user = new FacebookResponse.FacebookUser("", 4, "", "", "facebook", 0, "user",
                "10150000000000004", "", "أحمد", new OwnerContactInfo(), "", 4, false);
        logIn(user, token);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_main_welcome).getVisibility());
        // deal 11 is user 3's: a signed-in stranger gets 403, a stale token 401
        assertEquals(403, CreateDealTest.changeStatus(11, token, "not_available"));

        // Logout is triggered through the options menu, as a tap would do it.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        waitFor("sign-out", () -> server.requests().contains("DELETE /users/sign_out.json"));
        // The token is polled until the server rejects it with 401. The IOException is wrapped
        // because the lambda cannot throw checked exceptions.
        waitFor("the token dropped", () -> {
            try {
                return CreateDealTest.changeStatus(11, token, "not_available") == 401;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(false, settings().getBoolean("isUserLogedIn", true));
        // After logout the stored token reads as an empty string.
        assertEquals("", Helpers.getAuthenticationToken(app));
        assertEquals(View.GONE, home.findViewById(R.id.txt_main_welcome).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_main_login).getVisibility());
    }

    @Test
    public void aSavedLoginReadsANoonExpiryAsNoon() {
        // The stored text carries a +02:00 offset. The test requires its hour, 12, to come back as
        // 12 in the default time zone.
        new FacebookResponse.FacebookUser("", 4, "2027-01-05T12:30:00.000+02:00", "", "facebook", 0, "user",
                "10150000000000004", "", "أحمد", new OwnerContactInfo(), "", 4, false).saveToPreferencses(app);
        Calendar expires = Calendar.getInstance();
        expires.setTime(FacebookResponse.FacebookUser.getSavedPreferences(app).getExpires());
        assertEquals(12, expires.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void homeAsksForTheCityAndRegistersItWithTheToken() {
        String token = "city-" + UUID.randomUUID();
        // A unique token lets the server's token map be looked up for this run alone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GCM_token", token).commit();
        // A city id of -1 makes the home screen ask for the city.
        settings().edit().putLong("cityid", -1).putBoolean("firstTimeIn", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ListView[] cities = new ListView[1];
        // The dialog is found among those shown by its list of 15 cities. The array lets the
        // lambda store the match.
        waitFor("the cities dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                for (ListView l : CreateDealTest.find(d.getWindow().getDecorView(), ListView.class))
                    if (l.getCount() == 15)
                        cities[0] = l;
            return cities[0] != null;
        });
        // the server lists the cities by name: the pick is saved by its id
        int hama = 0;
        // The position is searched by name, because the list order comes from the server.
        while (!"حماة".equals(cities[0].getItemAtPosition(hama)))
            hama++;
        cities[0].performItemClick(null, hama, 0);
        // The click saves the city's id, 5, and not its position.
        assertEquals(5, settings().getLong("cityid", 0));
        // The server maps the GCM token to the chosen city id.
        waitFor("the city sent with the token", () -> Long.valueOf(5).equals(server.gcmTokens().get(token)));
    }
}
