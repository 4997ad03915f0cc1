/*
 * Runs on the plain Robolectric runner without the server base class. It checks that SfkatApp is
 * the application and that the launcher intent resolves to MainActivity. It also checks that a
 * first launch with no network leaves the progress row visible, offers the login line and starts
 * the login screen.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.common.SfkatApp;
import com.lorvobex.androidapp.sfkat.views.LoginActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherStartsHomeOfflineThroughTheAppClass() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SfkatApp);
        // Null active network info makes the device look offline before the activity is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The launch intent comes from the package manager, so this checks which activity the
        // manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The home list is a LinearLayout filled with child views, which is why the other tests
        // walk its children rather than an adapter.
        assertTrue(home.findViewById(R.id.listview_MainHomeList) instanceof LinearLayout);
        // nothing cached and no network: the progress row stays, the login line is offered
        assertEquals(View.VISIBLE, home.findViewById(R.id.LyoutProgress).getVisibility());
        TextView login = (TextView) home.findViewById(R.id.txt_main_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(login.getText().toString().contains(app.getString(R.string.msg_presshere)));
        // the very first launch opens the login screen once
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
