/*
 * Drives the paginated deals screen of a domain against the test server. It is reached first from
 * a drawer tap on home, then the grid is scrolled until the presenter reports that the last deal
 * is shown. The presenter's guards are then exercised directly. Tests read the presenter flags
 * ismCallInProgress and ismLastDealShowm and the adapter's list, where a null entry is the loading
 * row appended on a scroll. pageRequests picks one domain's list requests out of the server log,
 * so the exact page sequence can be compared.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.presenter.DomainDealsOps;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DomainDealsTest extends ServerTestCase {

    /**
     * A prefix match keeps both the first request, which has no query, and the ?page= requests, in
     * the order the server received them.
     */
    private List<String> pageRequests(int domainId) {
        List<String> out = new ArrayList<>();
        for (String r : server.requests())
            if (r.startsWith("GET /domains/" + domainId + "/deals.json"))
                out.add(r);
        return out;
    }

    @Test
    public void drawerDomainShowsItsDealsPageByPageUntilAnEmptyPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView homeDrawer = (ListView) home.findViewById(R.id.left_drawer);
        // Waiting for exactly 6 domains makes position 0 a settled item before it is read and
        // clicked.
        waitFor("drawer", () -> homeDrawer.getAdapter() != null && homeDrawer.getAdapter().getCount() == 6);
        // Read before the click, because its deals_count is the expected total of the whole paging
        // run below.
        Domain cars = (Domain) homeDrawer.getAdapter().getItem(0);
        homeDrawer.performItemClick(null, 0, 0);

        DomainDealsActivity deals = Robolectric.buildActivity(DomainDealsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        DomainDealsOps ops = deals.getOps();
        RecyclerView grid = (RecyclerView) deals.findViewById(R.id.recycler_view);
        // Both conditions are needed: item count alone does not mean a child view exists for
        // getChildAt(0) to click.
        waitFor("first page laid out", () -> grid.getAdapter().getItemCount() >= 6 && grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        Intent deal = shadowOf(deals).getNextStartedActivity();
        assertEquals(DealShowActivity.class.getName(), deal.getComponent().getClassName());
        // The started deal must be the first deal in the adapter's list, matched by id.
        assertEquals(ops.getAdapter().getmDomainDealsList().get(0).getId(), deal.getIntExtra("deal_id", 0));

        // scrolling to the end shows the loading row and asks for the next page, until one is empty
        for (int i = 0; i < 5 && !ops.ismLastDealShowm(); i++) {
            // Waits for the previous page to finish, so n counts only real deals before the
            // scroll.
            waitFor("page", () -> !ops.ismCallInProgress());
            int n = grid.getAdapter().getItemCount();
            grid.scrollBy(0, 100000);
            // The scroll to the end appends exactly one row at once: the null loading row at index
            // n, before any response arrives.
            assertEquals(n + 1, grid.getAdapter().getItemCount());
            assertNull(ops.getAdapter().getmDomainDealsList().get(n));
            waitFor("page", () -> !ops.ismCallInProgress());
        }
        assertTrue(ops.ismLastDealShowm());
        List<Deal> shown = ops.getAdapter().getmDomainDealsList();
        assertEquals(cars.getDeals_count(), shown.size());
        for (Deal d : shown)
            assertEquals(1, d.getDomain_id());
        List<String> expected = new ArrayList<>();
        expected.add("GET /domains/1/deals.json");
        // Pages hold 6 deals, and the first request carries no page number. With deals_count 14,
        // for example, (14+5)/6 is 3 pages of deals, and page 4 is the empty one. So the expected
        // requests are the bare first one, then pages 2, 3 and 4.
        for (int page = 2; page <= (cars.getDeals_count() + 5) / 6 + 1; page++)
            expected.add("GET /domains/1/deals.json?page=" + page);
        assertEquals(expected, pageRequests(1));

        // a drawer tap opens the other domain in place of this one
        ((ListView) deals.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        Intent other = shadowOf(deals).getNextStartedActivity();
        assertEquals(DomainDealsActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(2, other.getIntExtra("domain_id", 0));
        assertEquals("عقارات", other.getStringExtra("domain_title"));
        // The current domain screen is finishing, so the new domain replaces it rather than
        // stacking on top.
        assertTrue(deals.isFinishing());
    }

    @Test
    public void noPageIsAskedWhileOneLoadsOrAfterTheEmptyPageAndAnUnknownDomainCloses() {
        // Extras are given directly, which skips home and the drawer.
        Intent i = new Intent(app, DomainDealsActivity.class).putExtra("domain_id", 2).putExtra("domain_title", "عقارات");
        DomainDealsActivity deals = Robolectric.buildActivity(DomainDealsActivity.class, i).setup().get();
        DomainDealsOps ops = deals.getOps();
        RecyclerView grid = (RecyclerView) deals.findViewById(R.id.recycler_view);
        waitFor("first page", () -> grid.getAdapter().getItemCount() > 0);
        grid.scrollBy(0, 100000);
        // A single scroll is expected to reach the empty page, so this domain's deals fit on the
        // first page.
        waitFor("the empty page", () -> ops.ismLastDealShowm() && !ops.ismCallInProgress());
        int n = grid.getAdapter().getItemCount();

        // after the empty page a scroll adds no loading row and asks nothing
        grid.scrollBy(0, -100000);
        grid.scrollBy(0, 100000);
        assertEquals(n, grid.getAdapter().getItemCount());
        assertFalse(ops.ismCallInProgress());

        // while a page loads, another is not asked for
        ops.getAdapter().getmDomainDealsList().add(null);
        ops.getMoreDeals(7);
        // Sent while page 7 is still in flight, so it must not reach the server.
        ops.getMoreDeals(8);
        waitFor("page 7", () -> !ops.ismCallInProgress());
        List<String> asked = pageRequests(2);
        assertTrue(asked.contains("GET /domains/2/deals.json?page=7"));
        assertFalse(asked.contains("GET /domains/2/deals.json?page=8"));
        assertEquals(n, ops.getAdapter().getmDomainDealsList().size());

        // an unknown domain is reported and its screen closed
        DomainDealsActivity unknown = Robolectric.buildActivity(DomainDealsActivity.class,
                new Intent(app, DomainDealsActivity.class).putExtra("domain_id", 99)).setup().get();
        waitFor("closing", unknown::isFinishing);
        // The screen shows this exact toast before it finishes.
        assertEquals("\u0627\u0644\u0645\u062c\u0627\u0644 \u0627\u0644\u0630\u064a \u0637\u0644\u0628\u062a\u0647 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f!",
                ShadowToast.getTextOfLatestToast());
    }
}
