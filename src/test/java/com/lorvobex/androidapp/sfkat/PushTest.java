/*
 * Feeds the push listener service made-up payloads and checks the notification it posts: its
 * title, text and large icon, and the screen its tap intent opens. push turns key/value pairs into
 * extras on the service intent and runs one start command. opened clears every notification first,
 * so the one it reads back belongs to that payload. The tests then set up the opened screens and
 * wait until the server lists the payload's notification id as read.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lorvobex.androidapp.sfkat.model.services.MyGcmListenerService;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.LoginActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;
import com.lorvobex.androidapp.sfkat.views.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends ServerTestCase {

    /** Delivers one push payload ("key", "value", ...) the way the GCM stand-in does. */
    private void push(String... kv) {
        Intent payload = new Intent(app, MyGcmListenerService.class).putExtra("from", "sender");
        // Pairs are read two at a time, so kv needs an even length; an odd one makes kv[i + 1]
        // index past the end.
        for (int i = 0; i < kv.length; i += 2)
            payload.putExtra(kv[i], kv[i + 1]);
        Robolectric.buildService(MyGcmListenerService.class, payload).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Posts the payload and returns the intent its single notification opens (null: none posted). */
    private Intent opened(String... kv) {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push(kv);
        // Drains only what is already queued on the main looper and does not wait for other
        // threads, unlike waitFor.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Notification> all = notifications();
        // An empty list gives null, which the bad-id case below asserts.
        return all.isEmpty() ? null : shadowOf(all.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void pushWithPhotoPostsNotificationThatOpensTheDealAndReportsItRead() {
        push("message", "عرض جديد", "user_name", "بائع", "deal_id", "3", "notification_id", "7701",
                "photo_url", server.url() + "images/3366cc/thumb_small.png");
        // Polled with waitFor rather than one looper pass, since replies from the server arrive on
        // other threads.
        waitFor("notification", () -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("بائع", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("عرض جديد", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap icon = n.getLargeIcon().getBitmap();
        assertEquals(0xff3366cc, icon.getPixel(0, 0));   // the served photo, not the app icon

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DealShowActivity.class.getName(), open.getComponent().getClassName());
        // The payload's deal_id string "3" reaches the screen as an int extra.
        assertEquals(3, open.getIntExtra("deal_id", 0));
        Robolectric.buildActivity(DealShowActivity.class, open).setup();
        // Awaited, not checked at once, because the server learns of the read only after the deal
        // screen is set up.
        waitFor("notification read", () -> server.readNotifications().contains(7701L));
    }

    @Test
    public void targetFollowsPriorityAndBadIdDropsTheMessage() {
        // With every target key present the deal wins; each later call drops the previous winner,
        // showing that domain beats profile and profile beats login_page.
        Intent deal = opened("deal_id", "5", "domain_id", "2", "profile_id", "3", "login_page", "true");
        assertEquals(DealShowActivity.class.getName(), deal.getComponent().getClassName());

        Intent domain = opened("domain_id", "2", "profile_id", "3", "login_page", "true", "notification_id", "7702");
        assertEquals(DomainDealsActivity.class.getName(), domain.getComponent().getClassName());
        assertEquals(2, domain.getIntExtra("domain_id", 0));
        // notification_id "7702" is passed on as a long extra under the key notificationId.
        assertEquals(7702L, domain.getLongExtra("notificationId", -1));

        Intent profile = opened("profile_id", "3", "login_page", "true");
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("profile_id", 0));

        // Upper-case "TRUE" still opens the login screen, while a value of "no" falls through to
        // the home screen.
        assertEquals(LoginActivity.class.getName(), opened("login_page", "TRUE").getComponent().getClassName());
        Intent home = opened("login_page", "no", "notification_id", "7703");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // a payload whose id is not a number posts nothing
        assertEquals(null, opened("deal_id", "3x", "domain_id", "2"));

        // the domain and home screens opened from a notification report it read, too
        Robolectric.buildActivity(DomainDealsActivity.class, domain).setup();
        Robolectric.buildActivity(MainActivity.class, home).setup();
        waitFor("notifications read", () -> server.readNotifications().contains(7702L) && server.readNotifications().contains(7703L));
    }
}
