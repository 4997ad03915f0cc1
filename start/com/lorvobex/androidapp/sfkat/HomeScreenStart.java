/*
 * Renders and prints the home screen rather than checking it: nothing is asserted. The screen is a
 * 360 by 900 dp mdpi window drawn with native graphics, so the PNG shows real pixels. The server
 * is started here rather than through ServerTestCase. runUntil polls the main looper against a
 * wall-clock limit, and printTexts walks the home's views depth first, printing each visible
 * non-empty text.
 */
package com.lorvobex.androidapp.sfkat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import dealsserver.DealsServer;

/**
 * The start (mvn -q -Pstart test): Robolectric is the app's host here. It starts the deals server
 * stand-in, points the app's server_url setting at it, launches the LAUNCHER activity, runs the main
 * looper until the home sections have arrived, then prints what the screen shows and writes
 * target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp-mdpi")
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        // The server is stopped only at the end of the method, after the screenshot is written.
        DealsServer server = DealsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url()).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // visible() attaches the window, so the views get laid out and have a size to draw at.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        View progress = home.findViewById(R.id.LyoutProgress);
        ViewGroup list = (ViewGroup) home.findViewById(R.id.listview_MainHomeList);
        // Allows up to 20 s for the progress layout to hide.
        runUntil(20000, () -> progress.getVisibility() == View.GONE);
        // a few seconds more for the cover images
        runUntil(3000, () -> false);

        System.out.println("== " + app.getString(R.string.app_name) + " (" + server.url() + ")");
        TextView welcome = (TextView) home.findViewById(R.id.txt_main_welcome);
        TextView login = (TextView) home.findViewById(R.id.txt_main_login);
        System.out.println((welcome.getVisibility() == View.VISIBLE ? welcome : login).getText());
        printTexts(list, "");

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen written to " + out.getPath());
        server.stop();
    }

    private static void runUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while makes at least one pass even for a zero wait; on timeout it returns without
        // failing.
        do {
            // idle() runs only what is already due without moving the looper clock, unlike the
            // idleFor used in waitFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private static void printTexts(View v, String indent) {
        // GONE and INVISIBLE views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i), v.getId() == R.id.listview_MainHomeList ? "" : indent + "  ");
    }
}
