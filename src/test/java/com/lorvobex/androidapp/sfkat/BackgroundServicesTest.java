/*
 * The two services that the home screen starts are tested here: caching and event upload. Each is
 * built and started synchronously with Robolectric, and the test waits until the service stops
 * itself. The caching test checks the SQLite tables and the image disk cache, and then checks that
 * a second launch starts only the events service. The upload test queues events while offline,
 * fails one upload against a closed port, then succeeds against the fixture server and checks the
 * batch.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.provider.SfkatOpenDBHelper;
import com.lorvobex.androidapp.sfkat.model.services.AutoCachingService;
import com.lorvobex.androidapp.sfkat.model.services.AutoEventsService;
import com.lorvobex.androidapp.sfkat.presenter.DealOps;
import com.lorvobex.androidapp.sfkat.utils.Helpers;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

public class BackgroundServicesTest extends ServerTestCase {

    /** The latest start of the given service by the app, null if none. */
    private Intent started(Class<? extends Service> service) {
        // Every match overwrites the last, so the most recent start is returned.
        Intent found = null;
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (i.getComponent().getClassName().equals(service.getName()))
                found = i;
        return found;
    }

    private <S extends Service> S run(Class<S> service, Intent intent) {
        // One start command is delivered, with flags 0 and start id 1.
        S s = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        // A service that stops itself has finished its work, which makes this the point to read
        // results.
        waitFor(service.getSimpleName() + " to stop", () -> shadowOf(s).isStoppedBySelf());
        return s;
    }

    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> out = new java.util.ArrayList<>();
        // The cursor is closed by try-with-resources. Only column 0 is collected, as strings.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext())
                out.add(c.getString(0));
        }
        return out;
    }

    @Test
    public void homeStartsCachingAtMostHourlyWhichStoresDomainDealsDealsAndImages() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent caching = started(AutoCachingService.class);
        assertNotNull(caching);
        Helpers.imageLoader.clearDiskCache();   // images other tests of this run may have left
        run(AutoCachingService.class, caching);

        SQLiteDatabase db = new SfkatOpenDBHelper(app).getReadableDatabase();
        // Six rows are expected in DomainDeals for the data the server fixture serves.
        assertEquals(6, column(db, "select id from DomainDeals").size());
        // The data column of a row holds the JSON list of that domain's deals. Domain 1 has six.
        List<Deal> cars = new Gson().fromJson(column(db, "select data from DomainDeals where id = 1").get(0),
                new TypeToken<List<Deal>>() {}.getType());
        assertEquals(6, cars.size());
        for (Deal d : cars) {
            // Each deal in the list must also be stored on its own in Deals under its id, with the
            // same title.
            List<String> row = column(db, "select data from Deals where id = " + d.getId());
            assertEquals(d.getTitle(), new Gson().fromJson(row.get(0), Deal.class).getTitle());
        }
        // For each deal, the small cover, the owner's photo and the first photo (or the cover URL
        // when there are no photos) must reach the disk cache. Each one is polled for.
        for (Deal d : cars)
            for (String url : new String[]{d.getCover_photo().getSmall(), d.getOwner().getPhoto_url(), 
                    d.getPhotos().isEmpty() ? d.getCover_photo_url() : d.getPhotos().get(0).getUrl()})
                waitFor("image " + url, () -> DiskCacheUtils.findInCache(url, Helpers.imageLoader.getDiskCache()) != null);

        // a second start within the hour sends the events but leaves the cache alone
        shadowOf(app).clearStartedServices();
        // The started services were cleared just before, so started() sees only this launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(started(AutoEventsService.class));
        assertNull(started(AutoCachingService.class));
    }

    @Test
    public void eventsQueuedOfflineAreKeptWhileTheServerIsUnreachableThenSentInOneBatch() throws Exception {
        DealShowActivity dealScreen = Robolectric.buildActivity(DealShowActivity.class,
                new Intent(app, DealShowActivity.class).putExtra("deal_id", 4)).setup().get();
        DealOps ops = dealScreen.getOps();
        // The rank events need the loaded deal, so the test waits for it before going offline.
        waitFor("deal 4", () -> ops.getmDeal() != null);
        setNetwork(false);
        // Offline, each event is written to the events table instead of being sent.
        ops.sendRankUser("deal.rank.good");
        ops.sendRankUser("deal.rank.bad");
        SQLiteDatabase db = new SfkatOpenDBHelper(app).getReadableDatabase();
        // The rows keep the order in which the events were queued.
        assertEquals(List.of("deal.rank.good", "deal.rank.bad"), column(db, "select action from events"));
        assertEquals(List.of("4", "4"), column(db, "select dealid from events"));

        // back online, the home starts the upload; with no server listening the events stay queued
        setNetwork(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent upload = started(AutoEventsService.class);
        assertNotNull(upload);
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // server_url redirects the app's requests, so this upload attempt fails to connect.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:" + closedPort + "/").commit();
        int before = server.batchActivities().size();
        run(AutoEventsService.class, upload);
        // A failed upload keeps both rows.
        assertEquals(2, column(db, "select action from events").size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.url()).commit();
        // The same start intent is run again against the real server, and the table empties.
        run(AutoEventsService.class, upload);
        assertTrue(column(db, "select action from events").isEmpty());
        // Counting from before, only this test's batch is taken. Both events arrive in it.
        List<Map<String, String>> sent = server.batchActivities().subList(before, server.batchActivities().size());
        assertEquals(2, sent.size());
        assertEquals("deal.rank.good", sent.get(0).get("action"));
        assertEquals("click", sent.get(0).get("event"));
        assertEquals("4", sent.get(0).get("deal_id"));
        // The date has the form yyyy-MM-ddTHH:mm:ss, with no zone.
        assertTrue(sent.get(0).get("date").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
    }
}
