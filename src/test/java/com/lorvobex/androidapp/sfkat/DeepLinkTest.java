/*
 * Checks how the home activity routes an incoming VIEW link. Each check builds MainActivity with a
 * link intent and reads the next activity that it started, to see which screen and which id extra
 * the path produced. The first test follows a domain link into DomainDealsActivity and waits for
 * that domain's deals to load from the test server. The second test only checks routing, with the
 * network turned off. Both tests first set the firstTimeIn preference to false, because another
 * test shows a first launch starting the login screen, which would otherwise be the next started
 * activity.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.model.POJOs.Deal;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;
import com.lorvobex.androidapp.sfkat.views.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends ServerTestCase {

    /**
     * The path is appended after the site root, so "" gives the bare root link. The return value
     * is only the next started activity, or null when the link started none.
     */
    private Intent open(String path) {
        // The intent has no component, so MainActivity has to decide where the link goes from its
        // data alone.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://deals-site.example/" + path));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void domainLinkOpensThatDomainsDeals() {
        app.getSharedPreferences("com.ideastrom.androidapp.sfkat", 0).edit().putBoolean("firstTimeIn", false).commit();
        Intent started = open("domains/3");
        assertEquals(DomainDealsActivity.class.getName(), started.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra fails the comparison with 3 instead of
        // throwing.
        assertEquals(3, started.getIntExtra("domain_id", 0));

        DomainDealsActivity domain = Robolectric.buildActivity(DomainDealsActivity.class, started).setup().get();
        TextView title = (TextView) domain.findViewById(R.id.txt_DomainTitle_Domain);
        // Waits until the progress row is hidden, the adapter holds at least one deal and the
        // title has text. Checking the adapter alone could read the title before it is set.
        waitFor("domain 3 deals", () -> domain.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE
                && domain.getOps().getAdapter().getItemCount() > 0 && title.getText().length() > 0);
        assertEquals("موبايلات", title.getText().toString());
        // Null entries are skipped because the adapter's list can hold a null loading row, as
        // DomainDealsTest shows after a scroll.
        for (Deal d : domain.getOps().getAdapter().getmDomainDealsList())
            if (d != null)
                assertEquals(3, d.getDomain_id());
    }

    @Test
    public void linksAreRoutedByTheirSegmentCount() {
        setNetwork(false); // routing needs no server
        app.getSharedPreferences("com.ideastrom.androidapp.sfkat", 0).edit().putBoolean("firstTimeIn", false).commit();

        Intent deal = open("deals/5");
        assertEquals(DealShowActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(5, deal.getIntExtra("deal_id", 0));

        // Four segments with deals in third place route by the last id, 7, not by the domain id 2.
        Intent nested = open("domains/2/deals/7");
        assertEquals(DealShowActivity.class.getName(), nested.getComponent().getClassName());
        assertEquals(7, nested.getIntExtra("deal_id", 0));

        // users/4/deals has three segments, but it opens the profile with id 4 rather than a deals
        // list.
        Intent profile = open("users/4/deals");
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(4, profile.getIntExtra("profile_id", 0));

        // three segments not under users open nothing
        assertNull(open("shops/4/deals"));

        // anything else goes back out as a plain VIEW of the same link
        for (String other : new String[]{"", "about", "shops/4", "domains/2/tags/7", "domains/2/deals/7/photos"}) {
            Intent out = open(other);
            assertEquals(other, Intent.ACTION_VIEW, out.getAction());
            assertNull(other, out.getComponent());
            // The outgoing intent keeps the link as its data. For "about" it ends with "/about",
            // and for "" it ends with "/".
            assertTrue(other, out.getData().toString().endsWith("/" + other));
        }
    }
}
