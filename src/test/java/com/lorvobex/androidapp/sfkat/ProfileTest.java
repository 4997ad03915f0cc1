/*
 * Tests the profile screen and the owner-deals screen. The profile list is a header row, then
 * offers, then requests. The contact dialog shows only the channels that were filled in. Owner
 * deals page until an empty page, and reused rows must reset their price and sold state.
 * loadDrawer runs home once so that the shared static drawer list is filled for screens opened
 * afterwards. row and reused bind rows through the adapter directly, so checks do not depend on
 * which rows the RecyclerView has laid out. drawerOpensDomain is the common check that a drawer
 * tap replaces the screen with the second domain.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.presenter.StaticDrawer;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;
import com.lorvobex.androidapp.sfkat.views.ProfileActivity;
import com.lorvobex.androidapp.sfkat.views.ProfileDealsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends ServerTestCase {

    /** The home screen fills the shared drawer list that the other screens show. */
    static void loadDrawer() {
        // The activity itself is discarded; only the drawer list it fills in StaticDrawer matters.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("drawer", () -> StaticDrawer.getmDomainDrawerList() != null && !StaticDrawer.getmDomainDrawerList().isEmpty());
    }

    /** Binds the item at the position as the list itself does and returns the row. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call makes a new holder with the position's view type, so the header and the deal
        // rows get their own layouts.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Binds the deals with these titles one after another into one holder, as a scrolled list reuses rows. */
    static View reused(RecyclerView list, String... titles) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = null;
        // For each title in turn, the whole adapter is scanned, with a fresh row bound at each
        // position to read its title. Each match is bound into the one shared holder, which is
        // created at the first match. The titles must share a view type, and if none matches,
        // holder stays null and the return throws.
        for (String title : titles)
            for (int i = 0; i < adapter.getItemCount(); i++) {
                TextView t = (TextView) row(list, i).findViewById(R.id.txt_item_title);
                if (t != null && title.equals(t.getText().toString())) {
                    if (holder == null)
                        holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                }
            }
        return holder.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A drawer tap on the second domain opens its deals in place of this screen. */
    static void drawerOpensDomain(Activity screen) {
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        // Passes a real row from the adapter together with position 1 and id 1, as a user tap
        // would.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        Intent domain = shadowOf(screen).getNextStartedActivity();
        assertEquals(DomainDealsActivity.class.getName(), domain.getComponent().getClassName());
        assertEquals(2, domain.getIntExtra("domain_id", 0));
        assertEquals("عقارات", domain.getStringExtra("domain_title"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void profileShowsHeaderThenOffersThenRequestsAndItsButtonsWork() {
        loadDrawer();
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("profile_id", 4)).setup().get();
        waitFor("profile", () -> p.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE);
        RecyclerView list = (RecyclerView) p.findViewById(R.id.recycler_view);
        View header = row(list, 0);
        // Adapter position 0 is the header with the name and rank.
        assertEquals("ليلى حداد", text(header, R.id.tv_profile_name));
        assertEquals("3", text(header, R.id.txt_rank));
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++)
            titles.add(text(row(list, i), R.id.txt_item_title));
        assertEquals("[فستان سهرة, هواوي جديد, مطلوب سيارة صغيرة, مطلوب أرض زراعية, مطلوب حاسوب مكتبي]", titles.toString());

        list.getChildAt(1).performClick();
        // Child 1 is the first deal after the header, and its id is 24.
        assertEquals(24, shadowOf(p).getNextStartedActivity().getIntExtra("deal_id", 0));

        // only the channel the user filled in is offered
        header.findViewById(R.id.btn_contact).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.lyout_dialog_viber).getVisibility());
        assertEquals("0988777666", ((TextView) contact.findViewById(R.id.tv_dialog_viber)).getText().toString());
        // All five other contact rows must be hidden.
        for (int row : new int[]{R.id.lyout_dialog_wts, R.id.lyout_dialog_phone, R.id.lyout_dialog_mobile, R.id.lyout_dialog_email, R.id.lyout_dialog_facebook})
            assertEquals(View.GONE, contact.findViewById(row).getVisibility());

        header.findViewById(R.id.btn_deals).performClick();
        Intent deals = shadowOf(p).getNextStartedActivity();
        assertEquals(ProfileDealsActivity.class.getName(), deals.getComponent().getClassName());
        assertEquals(4, deals.getIntExtra("profile_id", 0));
        // The profile_name extra is a fixed prefix followed by the profile's name.
        assertEquals("صفقات ليلى حداد", deals.getStringExtra("profile_name"));

        drawerOpensDomain(p);
    }

    @Test
    public void unknownProfileSaysSoAndCloses() {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("profile_id", 999)).setup().get();
        waitFor("404", p::isFinishing);
        assertEquals("الحساب الذي طلبته غير موجود!", ShadowToast.getTextOfLatestToast());
    }

    static int pagesAsked() {
        // Counts every list request for owner 3, whatever page it asks for.
        return requestCount(r -> r.startsWith("GET /deals.json?owner_id=3"));
    }

    @Test
    public void profileDealsListAllTheOwnersDealsAndStopAtTheEmptyPage() {
        loadDrawer();
        ProfileDealsActivity p = Robolectric.buildActivity(ProfileDealsActivity.class, new Intent(app, ProfileDealsActivity.class)
                .putExtra("profile_id", 3).putExtra("profile_name", "صفقات محمد العلي")).setup().get();
        RecyclerView list = (RecyclerView) p.findViewById(R.id.recycler_view);
        waitFor("first page", () -> p.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE);
        assertEquals("صفقات محمد العلي", ((TextView) p.findViewById(R.id.txt_DomainTitle_Domain)).getText().toString());
        // One long scroll reaches the end and asks for page 2.
        list.scrollBy(0, 5000);
        waitFor("last page", () -> p.getOps().ismLastDealShowm());
        // Owner-deals requests carry all_status=true, which the listed sold deal below depends on.
        assertTrue(server.requests().contains("GET /deals.json?owner_id=3&all_status=true&page=2"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(text(row(list, i), R.id.txt_item_title));
        // the sold one is listed too, marked
        assertEquals("[شقة للبيع في حمص, غرفة نوم كاملة, لابتوب ديل, محل تجاري, سكودا أوكتافيا جديدة, نيسان صني]", titles.toString());
        // Position 3 holds the sold deal, so its label is visible.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.txt_item_sold).getVisibility());
        // past the end nothing more is asked for
        int after = pagesAsked();
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        // Runs any work the scrolls posted to the main looper before requests are counted again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(after, pagesAsked());
        assertFalse(p.getOps().ismCallInProgress());

        drawerOpensDomain(p);
    }

    @Test
    public void aReusedRowDropsTheOldPriceAndSoldLabelOfTheDealItShowedBefore() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("profile_id", 3)).setup().get();
        ProfileDealsActivity deals = Robolectric.buildActivity(ProfileDealsActivity.class,
                new Intent(app, ProfileDealsActivity.class).putExtra("profile_id", 3)).setup().get();
        for (Activity a : new Activity[]{profile, deals}) {
            waitFor("deals", () -> a.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE);
            // a laptop with an old price, a sold shop, then a car with neither
            View row = reused((RecyclerView) a.findViewById(R.id.recycler_view), "لابتوب ديل", "محل تجاري", "نيسان صني");
            assertEquals(View.GONE, row.findViewById(R.id.txt_item_sold).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.txt_item_newprice).getVisibility());
            TextView price = (TextView) row.findViewById(R.id.txt_item_price);
            assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
            // The price color must return to the plain dealprice color, not keep the style of the
            // old price.
            assertEquals(app.getResources().getColor(R.color.dealprice), price.getCurrentTextColor());
        }
    }

    @Test
    public void aFacebookLinkThatNoAppOpensIsToldNotACrash() {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("profile_id", 1)).setup().get();
        waitFor("profile", () -> p.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE);
        row((RecyclerView) p.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn_contact).performClick();
        // checkActivities(true) makes starting an activity that nothing resolves throw, so the
        // Facebook tap goes down its no-app path. The toast then checks that the screen reports it
        // instead of crashing.
        shadowOf(app).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_facebook).performClick();
        assertEquals("App not found", ShadowToast.getTextOfLatestToast());
    }
}
