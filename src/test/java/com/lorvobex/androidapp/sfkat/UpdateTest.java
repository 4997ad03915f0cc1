/*
 * Checks the update offer on the home screen, driven through its dialogs. One choice has
 * DownloaderService fetch the APK from the server, post notifications and start the package
 * installer on the file; the other opens the store page. click polls for the latest dialog showing
 * a button with the given text and clicks it, and chooseUpdateFrom launches the home and chains
 * two such clicks. The download test sets up the download library's service binding and free
 * storage by hand before starting DownloaderService.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lorvobex.androidapp.sfkat.model.services.DownloaderService;
import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class UpdateTest extends ServerTestCase {

    /** Waits for a shown dialog holding a button with the given text, and clicks it. */
    private void click(String button) {
        waitFor("dialog with " + button, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Requires both a showing dialog and a matching view in its decor view, so a dismissed
            // dialog that is still the latest is not clicked.
            return d != null && d.isShowing() && DealScreenTest.byText(d.getWindow().getDecorView(), button) != null;
        });
        DealScreenTest.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        // Runs whatever the click posted before the next step looks for a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the home (the server marks 1.1 as new) and chooses "update now", then the given source. */
    private void chooseUpdateFrom(int source) {
        Robolectric.buildActivity(MainActivity.class).setup();
        click(app.getString(R.string.msg_update_now));
        click(app.getString(source));
    }

    @Test
    public void updateFromServerDownloadsTheApkWithNotificationsAndOpensTheInstaller() throws Exception {
        chooseUpdateFrom(R.string.msg_update_server);
        Intent download = shadowOf(app).getNextStartedService();
        // Skips other started services; if the queue runs out, download is null and this line
        // throws.
        while (!download.getComponent().getClassName().equals(DownloaderService.class.getName()))
            download = shadowOf(app).getNextStartedService();
        // The APK address is the server base plus downloads/sfkat-1.1.apk.
        assertEquals(server.url() + "downloads/sfkat-1.1.apk", download.getStringExtra("url"));
        assertEquals("1.1", download.getStringExtra("version"));

        // the host's part: filedownloader binds its own download service, which Robolectric runs only when told
        Class<?> fdService = FileDownloadService.SeparateProcessService.class;
        Intent bind = new Intent(app, fdService);
        FileDownloadService fd = (FileDownloadService) Robolectric.buildService(fdService.asSubclass(android.app.Service.class), bind).create().get();
        // The binder from the service's own onBind is what a bind to that intent now receives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, fdService), fd.onBind(bind));
        // and room on the emulated storage, which Robolectric reports as full until told otherwise
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000);

        // Clears earlier started activities, so the install intent found below comes from the
        // download.
        shadowOf(app).clearNextStartedActivities();
        DownloaderService s = Robolectric.buildService(DownloaderService.class, download).create().startCommand(0, 1).get();
        // filedownloader posts its callbacks with a short delay: let Robolectric's clock move on while waiting
        waitFor("installer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // peek leaves the intent queued, so the getNextStartedActivity below returns this same
            // one.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Version 1.1 is saved as sfkat1_1.apk.
        assertEquals("sfkat1_1.apk", apk.getName());
        String body = new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8);
        // The whole body, 2000 copies of the served line, must be on disk.
        assertEquals(("PK stand-in 1.1\n").repeat(2000), body);

        // The notification with id 1 is expected to hold the completed text once the download
        // ends.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("اكتمل التحميل", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The service stops itself when done.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void updateFromStoreOpensTheMarketLink() {
        chooseUpdateFrom(R.string.msg_update_market);
        Intent store = shadowOf(app).getNextStartedActivity();
        // Skips started activities until the first view intent.
        while (!Intent.ACTION_VIEW.equals(store.getAction()))
            store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.lorvobex.androidapp.sfkat", store.getDataString());
    }
}
