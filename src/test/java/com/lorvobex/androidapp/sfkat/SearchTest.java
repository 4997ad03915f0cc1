/*
 * Walks search end to end: opening it from a drawer screen's menu, submitting a query, scrolling
 * through result pages until one comes back empty, tapping a result row, then running a query
 * nothing matches. Progress is read from the ops object's flags (call in progress, last deal
 * shown) and the adapter's list. The server's request log shows which pages were asked for.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTest extends ServerTestCase {

    static int searches() {
        // The prefix ends at body=, so requests for the first page and for later pages both count.
        return requestCount(r -> r.startsWith("GET /deals.json?body="));
    }

    @Test
    public void searchFromTheMenuShowsMatchesPagesToTheEndAndSaysWhenNothingMatches() {
        // the drawer screens' menu opens the search
        DomainDealsActivity domain = Robolectric.buildActivity(DomainDealsActivity.class,
                new Intent(app, DomainDealsActivity.class).putExtra("domain_id", 6)).setup().get();
        // A RoboMenuItem with the search id is passed straight to the handler, with no menu tap.
        domain.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent open = shadowOf(domain).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());

        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        SearchView box = (SearchView) shadowOf(s).getOptionsMenu().findItem(R.id.action_search).getActionView();
        RecyclerView list = (RecyclerView) s.findViewById(R.id.recycler_view);
        List<Deal> shown = s.getOps().getAdapter().getmDomainDealsList();
        // Passing true submits the query, not just types it.
        box.setQuery("مع", true);
        assertEquals("مع", ((TextView) s.findViewById(R.id.txt_SearchTextView)).getText().toString());
        waitFor("results", () -> !shown.isEmpty() && !s.getOps().ismCallInProgress());
        assertEquals(View.GONE, s.findViewById(R.id.LyoutProgress).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.lyoutsearch_noResults).getVisibility());
        assertTrue(shown.size() >= 6);
        // scrolling asks for the next pages until one comes back empty
        for (int i = 0; i < 5 && !s.getOps().ismLastDealShown(); i++) {
            list.scrollBy(0, 5000);
            // A page counts as loaded only once no call is running and no null entry remains in
            // the list.
            waitFor("page", () -> !s.getOps().ismCallInProgress() && !shown.contains(null));
        }
        assertTrue(s.getOps().ismLastDealShown());
        assertTrue(server.requests().contains("GET /deals.json?body=مع&page=2"));
        Set<Integer> ids = new HashSet<>();
        for (Deal d : shown) {
            assertTrue((d.getTitle() + " " + d.getDesc()).contains("مع"));
            ids.add(d.getId());
        }
        // More than six distinct ids means a later page added deals, and equal sizes mean no deal
        // appears twice.
        assertTrue(ids.size() > 6);
        assertEquals(shown.size(), ids.size());
        int asked = searches();
        // Once the last deal is shown, scrolling further sends no new search.
        list.scrollBy(0, 5000);
        assertEquals(asked, searches());

        View row = list.getChildAt(0);
        row.performClick();
        Intent deal = shadowOf(s).getNextStartedActivity();
        assertEquals(DealShowActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(shown.get(list.getChildAdapterPosition(row)).getId(), deal.getIntExtra("deal_id", 0));

        box.setQuery("غواصة", true);
        waitFor("no results", () -> s.findViewById(R.id.lyoutsearch_noResults).getVisibility() == View.VISIBLE);
        assertTrue(shown.isEmpty());
        // An empty result resets the last-deal flag as well as clearing the list.
        assertFalse(s.getOps().ismLastDealShown());
    }
}
