/*
 * Checks the cache behind the home sections, the drawer and a domain's deals. An online run fills
 * the cache, and later runs must show the same content. A fresh cache, or no network, must give
 * that content without asking the server for any list. Cache age is forced by writing timeout
 * columns in the Home and DomainDeals tables through DBSource before loading again. home() and
 * domain2() each build a screen and block until it has finished loading, so a request count read
 * right after includes everything that screen asked for. The last test points the server URL at a
 * port with no listener, to see each screen retry after a failed first load.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.provider.DBSource;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;
import com.lorvobex.androidapp.sfkat.views.ProfileDealsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeOfflineTest extends ServerTestCase {

    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        waitFor("home", () -> home.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE
                && drawer.getAdapter() != null && drawer.getAdapter().getCount() == 6);
        return home;
    }

    private DomainDealsActivity domain2() {
        Intent i = new Intent(app, DomainDealsActivity.class).putExtra("domain_id", 2).putExtra("domain_title", "عقارات");
        DomainDealsActivity a = Robolectric.buildActivity(DomainDealsActivity.class, i).setup().get();
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        waitFor("domain 2 deals", () -> a.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE
                && drawer.getAdapter() != null && drawer.getAdapter().getCount() == 6 && !a.getOps().ismCallInProgress());
        return a;
    }

    private static List<String> sections(MainActivity home) {
        List<String> texts = new ArrayList<>();
        HomeJobTest.collectTexts(home.findViewById(R.id.listview_MainHomeList), texts);
        return texts;
    }

    private static List<Integer> ids(DomainDealsActivity deals) {
        List<Integer> ids = new ArrayList<>();
        // The list must hold no null loading row here, because d.getId() would throw on one.
        for (Deal d : deals.getOps().getAdapter().getmDomainDealsList())
            ids.add(d.getId());
        return ids;
    }

    /** requests made since the given count, page requests left out */
    private List<String> listRequestsSince(int n) {
        List<String> out = new ArrayList<>();
        for (String r : server.requests().subList(n, server.requests().size()))
            if (r.matches("GET /(home|domains)\\.json|GET /domains/\\d+/deals\\.json"))
                out.add(r);
        return out;
    }

    @Test
    public void withoutNetworkHomeDrawerAndDomainDealsComeFromTheCacheOfAnOnlineRun() {
        List<String> onlineHome = sections(home());
        List<Integer> online = ids(domain2());

        setNetwork(false);
        // Taken after the network is turned off, so only the offline run's requests are counted.
        int before = server.requests().size();
        List<String> cachedHome = sections(home());
        assertTrue(cachedHome.contains("سيارات"));
        assertEquals(onlineHome, cachedHome);
        List<Integer> cached = ids(domain2());
        // Deals 10, 12 and 13 are expected among domain 2's cached deals.
        assertTrue(cached.containsAll(Arrays.asList(10, 12, 13)));
        assertEquals(online, cached);
        assertEquals(new ArrayList<String>(), listRequestsSince(before));
    }

    @Test
    public void cacheIsUsedOnlineFor15MinutesAndOfflineWithAnOldDataToastAfter2Days() {
        // offline with nothing cached: the domain screen waits with its progress row
        setNetwork(false);
        // No cache and no network: the progress row stays visible and nothing replaces it.
        DomainDealsActivity empty = Robolectric.buildActivity(DomainDealsActivity.class,
                new Intent(app, DomainDealsActivity.class).putExtra("domain_id", 2)).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.LyoutProgress).getVisibility());
        setNetwork(true);

        home();
        // This online run fills the cache, and the item count is kept to compare with the stale
        // offline run at the end.
        int count = domain2().getOps().getAdapter().getItemCount();

        // online and fresh: no list is asked for again
        int before = server.requests().size();
        home();
        domain2();
        // Within the online freshness window a reload asks for no list, and no old-data toast
        // appears.
        assertEquals(new ArrayList<String>(), listRequestsSince(before));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.toast_old_data)));

        // past the 15 minutes: online asks again
        DBSource.openDataBase().execSQL("update Home set netTimeOut = ?", new Object[]{"1"});
        DBSource.openDataBase().execSQL("update DomainDeals set netTimeOut = ?", new Object[]{"1"});
        before = server.requests().size();
        home();
        domain2();
        List<String> again = listRequestsSince(before);
        // The request list is the failure message, showing what was asked if either list is
        // missing.
        assertTrue(again.toString(), again.contains("GET /home.json") && again.contains("GET /domains/2/deals.json"));

        // past the 2 days and offline: still shown, with the old-data toast for domain deals
        DBSource.openDataBase().execSQL("update Home set timeOut = ?", new Object[]{"1"});
        DBSource.openDataBase().execSQL("update DomainDeals set timeOut = ?", new Object[]{"1"});
        setNetwork(false);
        home();
        assertEquals(count, domain2().getOps().getAdapter().getItemCount());
        assertEquals(app.getString(R.string.toast_old_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAFailedFirstLoadEachScreenCanAskAgain() throws Exception {
        // try-with-resources closes the socket as soon as its free port is read. server_url then
        // names a port with nothing listening, so every request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:" + closed.getLocalPort() + "/").commit();
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each screen is checked in turn: its retry flag has to turn true after the failed first
        // load.
        waitFor("the home list asked again", () -> home.getOps().getHomeListAsync());
        DomainDealsActivity domain = Robolectric.buildActivity(DomainDealsActivity.class,
                new Intent(app, DomainDealsActivity.class).putExtra("domain_id", 2)).setup().get();
        waitFor("the domain's deals asked again", () -> domain.getOps().getDealsListAsync());
        ProfileDealsActivity owner = Robolectric.buildActivity(ProfileDealsActivity.class,
                new Intent(app, ProfileDealsActivity.class).putExtra("profile_id", 3)).setup().get();
        waitFor("the owner's deals asked again", () -> owner.getOps().getDealsListAsync());
        DealShowActivity deal = Robolectric.buildActivity(DealShowActivity.class,
                new Intent(app, DealShowActivity.class).putExtra("deal_id", 9)).setup().get();
        waitFor("the deal asked again", () -> deal.getOps().getDealAsync());
    }
}
