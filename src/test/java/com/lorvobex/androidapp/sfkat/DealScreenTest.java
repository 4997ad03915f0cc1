/*
 * Tests the deal detail screen against the server object from ServerTestCase. It covers how seeded
 * fields are formatted, the owner's profile links, the folding of a long description, and the
 * contact dialog that shows only filled channels. It also covers the rank activities the screen
 * posts, which are queued in the events table when offline, plus the image pager, sharing, and the
 * freshness rules of the local deal cache. The static helpers open a deal screen and wait until
 * its frame is visible, search view trees by text, and call the server directly as a token's user.
 * They also read the local SQLite cache, and DealOwnerTest reuses them.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.lorvobex.androidapp.sfkat.model.provider.DBSource;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.ImagePagerActivity;
import com.lorvobex.androidapp.sfkat.views.LoginActivity;
import com.lorvobex.androidapp.sfkat.views.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DealScreenTest extends ServerTestCase {

    /**
     * Returns the controller so callers can pause and resume the screen. The frame becoming
     * visible means the deal has loaded, so a deal that never loads would leave this waiting.
     */
    static ActivityController<DealShowActivity> dealScreen(Context app, int id) {
        Intent i = new Intent(app, DealShowActivity.class).putExtra("deal_id", id);
        ActivityController<DealShowActivity> c = Robolectric.buildActivity(DealShowActivity.class, i).setup();
        waitFor("deal " + id, () -> c.get().findViewById(R.id.frameLyout).getVisibility() == View.VISIBLE);
        return c;
    }

    static DealShowActivity openDeal(Context app, int id) {
        return dealScreen(app, id).get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pre-order walk that appends each TextView's text to the list it is given, and returns that
     * same list.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The shown view whose text is exactly this, e.g. a MaterialDialog's button. */
    static View byText(View v, String text) {
        // Only an exact, whole-text match counts. The first match in pre-order wins, and null
        // comes back when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    static View latestDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Sends a request to the server stand-in as the signed-in user of the token; returns the body. */
    static String call(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("x_authentication_token", token);
        // The body is always written. For an answer of 400 or above, HttpURLConnection's
        // getInputStream throws an IOException instead of returning the body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A new deal of user 6 (who has none in the seed), furniture domain; hide it when done. */
    static int createDeal(String token, String title, String extraJson) throws Exception {
        // The title is spliced in without escaping, and extraJson must be empty or start with a
        // comma. The description is the phrase repeated 8 times, longer than the 100 characters
        // the screen keeps when folded.
        String body = call("POST", "deals.json", token, "{\"domain_id\":5,\"city\":2,\"price\":1000,\"title\":\"" + title
                + "\",\"desc\":\"" + "وصف طويل للتجربة ".repeat(8) + "\"" + extraJson + "}");
        // Expects a body that starts with {"id":N,. Any other shape leaves the string unchanged,
        // and parseInt then throws a NumberFormatException.
        return Integer.parseInt(body.replaceAll("^\\{\"id\":(\\d+),.*", "$1"));
    }

    static void hide(String token, int id) throws Exception {
        // Skipped when the deal is already hidden, for example after the owner test deleted it.
        if (!server.dealJson(id).contains("\"status\":\"hidden\""))
            call("POST", "deals/" + id + "/change_status.json", token, "{\"status\":\"hidden\"}");
    }

    static boolean cached(int dealId) {
        // moveToFirst is true only when a row with that id exists; try-with-resources closes the
        // cursor.
        try (Cursor c = DBSource.openDataBase().rawQuery("select id from Deals where id = ?", new String[]{"" + dealId})) {
            return c.moveToFirst();
        }
    }

    static int dealGets(int id) {
        return requestCount(r -> r.equals("GET /deals/" + id + ".json"));
    }

    @Test
    public void dealScreenShowsTheDealAndItsOwnerOpensTheProfile() {
        DealShowActivity a = openDeal(app, 1);
        assertEquals("كيا ريو 2010", text(a, R.id.txt_deal_title));
        assertEquals("سيارة نظيفة بحالة ممتازة، فحص كامل", text(a, R.id.txt_deal_desc));
        // The price is shown with thousands separators and a currency suffix, and the time is
        // shown relative to now.
        assertEquals("4,500,000 ل.س", text(a, R.id.txt_deal_price));
        assertEquals("دمشق", text(a, R.id.txt_deal_place));
        assertEquals("المزة", text(a, R.id.txt_deal_address));
        assertEquals("2 ساعات مضت", text(a, R.id.timestamp));
        // Tags are shown group by group: the group label first, then its values.
        assertEquals("[الحالة: , مستعمل, المزايا: , مكيف]", texts(a.findViewById(R.id.lyout_dealTags), new ArrayList<>()).toString());
        assertEquals("أحمد الخطيب", text(a, R.id.txt_ownername));
        assertEquals("سمعة المستخدم: 25", text(a, R.id.txt_ownerrank));
        assertEquals("25", text(a, R.id.btn_owner_rank));

        a.findViewById(R.id.txt_ownername).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("profile_id", 0));
        a.findViewById(R.id.img_owner_photo).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("profile_id", 0));

        // a deal entered for someone else names that person and offers the login instead of a rank
        DealShowActivity entered = openDeal(app, 3);
        assertEquals("أبو سامر", text(entered, R.id.txt_ownername));
        assertEquals(app.getString(R.string.data_entry_msg), text(entered, R.id.txt_ownerrank));
        entered.findViewById(R.id.txt_ownerrank).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(entered).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longDescriptionFoldsAndContactShowsOnlyFilledChannelsAndSendsRanks() throws Exception {
        String token = server.tokenFor(6);
        // WhatsApp holds only spaces, Viber is empty and no email is given, so only the phone and
        // mobile rows may show.
        int id = createDeal(token, "كنبة زاوية للتجربة",
                ",\"contact_info\":{\"wts_number\":\"  \",\"viber_number\":\"\",\"phone_number\":\"0114445566\",\"mobile_number\":\"0933000111\"}");
        try {
            ActivityController<DealShowActivity> c = dealScreen(app, id);
            DealShowActivity a = c.get();
            String desc = "وصف طويل للتجربة ".repeat(8);
            TextView descView = (TextView) a.findViewById(R.id.txt_deal_desc);
            // Folded to the first 100 characters plus the "read more" link. Each click on the one
            // ClickableSpan toggles between the folded and the full text.
            assertEquals(desc.substring(0, 100) + "... إقرأ المزيد", descView.getText().toString());
            ((Spanned) descView.getText()).getSpans(0, descView.length(), ClickableSpan.class)[0].onClick(descView);
            assertEquals(desc + " إظهار أقل", descView.getText().toString());
            ((Spanned) descView.getText()).getSpans(0, descView.length(), ClickableSpan.class)[0].onClick(descView);
            assertEquals(desc.substring(0, 100) + "... إقرأ المزيد", descView.getText().toString());

            // Baseline of the recorded activities; the contact button should add exactly one with
            // action deal.contact-info.
            int sent = server.activities().size();
            a.findViewById(R.id.btn_owner_contact_info).performClick();
            Dialog contact = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, contact.findViewById(R.id.lyout_dialog_wts).getVisibility());
            assertEquals(View.GONE, contact.findViewById(R.id.lyout_dialog_viber).getVisibility());
            assertEquals(View.GONE, contact.findViewById(R.id.lyout_dialog_email).getVisibility());
            assertEquals(View.VISIBLE, contact.findViewById(R.id.lyout_dialog_phone).getVisibility());
            assertEquals("0114445566", ((TextView) contact.findViewById(R.id.tv_dialog_phone)).getText().toString());
            assertEquals("0933000111", ((TextView) contact.findViewById(R.id.tv_dialog_mobile)).getText().toString());
            waitFor("contact rank", () -> server.activities().size() > sent);
            Map<String, String> rank = server.activities().get(sent);
            assertEquals("deal.contact-info", rank.get("action_"));
            assertEquals("" + id, rank.get("deal_id"));

            // coming back to the screen asks what happened; the answer is sent as a rank
            c.pause().resume();
            View what = latestDialogView();
            what.findViewById(R.id.btn_dlg_contacted).performClick();
            what.findViewById(R.id.btn_deal).performClick();
            waitFor("answer rank", () -> server.activities().size() > sent + 1);
            assertEquals("deal.confirmed_done_contact_successfully", server.activities().get(sent + 1).get("action_"));

            // offline the rank waits in the events table
            setNetwork(false);
            a.findViewById(R.id.imgbtn_contact).performClick();
            try (Cursor ev = DBSource.openDataBase().rawQuery("select action, dealid from events", null)) {
                assertTrue(ev.moveToFirst());
                assertEquals("deal.contact-info", ev.getString(0));
                assertEquals(id, ev.getInt(1));
            }
            assertEquals(sent + 2, server.activities().size());
        } finally {
            hide(token, id);
        }
    }

    @Test
    public void slideTapOpensThePagerAndShareSendsTheDealLink() {
        DealShowActivity a = openDeal(app, 4);
        SliderLayout slider = (SliderLayout) a.findViewById(R.id.slider);
        // Position 2 is selected, so the pager should open on the third of the deal's three large
        // photos.
        slider.setCurrentPosition(2);
        a.onSliderClick(slider.getCurrentSlider());
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        String img = server.url() + "images/";
        assertArrayEquals(new String[]{img + "283593/large.png", img + "3949ab/large.png", img + "5c6bc0/large.png"},
                pager.getStringArrayExtra("pager_urls"));
        assertEquals(2, pager.getIntExtra("pager_position", 0));
        ImagePagerActivity full = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        ViewPager pages = (ViewPager) full.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The share text is the title, city and address on one line, followed by the deal's link.
        assertEquals("شيفروليه أوبترا دمشق ركن الدين\nhttps://deals-site.example/deals/4", share.getStringExtra(Intent.EXTRA_TEXT));

        // offline the full-size photos are not opened
        setNetwork(false);
        a.onSliderClick(slider.getCurrentSlider());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void dealCacheIsFreshFor15MinutesAndServesOfflineOpens() {
        int before = dealGets(9);
        openDeal(app, 9);
        // The first open fetches the deal from the server and stores it in the cache.
        assertEquals(before + 1, dealGets(9));
        assertTrue(cached(9));
        // within 15 minutes a second open reads the cache
        openDeal(app, 9);
        assertEquals(before + 1, dealGets(9));
        // a stale copy is fetched again
        DBSource.openDataBase().execSQL("update Deals set netTimeOut = '1' where id = 9");
        openDeal(app, 9);
        assertEquals(before + 2, dealGets(9));

        setNetwork(false);
        assertEquals("نيسان صني", text(openDeal(app, 9), R.id.txt_deal_title));
        // past the two days the copy is still shown, with a warning
        DBSource.openDataBase().execSQL("update Deals set timeOut = '1' where id = 9");
        assertEquals("نيسان صني", text(openDeal(app, 9), R.id.txt_deal_title));
        assertEquals(app.getString(R.string.toast_old_data), ShadowToast.getTextOfLatestToast());
        // a deal never opened online stays on the progress row
        DealShowActivity never = Robolectric.buildActivity(DealShowActivity.class,
                new Intent(app, DealShowActivity.class).putExtra("deal_id", 10)).setup().get();
        assertEquals(View.VISIBLE, never.findViewById(R.id.LyoutProgress).getVisibility());
        assertEquals(View.GONE, never.findViewById(R.id.frameLyout).getVisibility());
        // with nothing to share yet
        never.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertNull(shadowOf(never).getNextStartedActivity());
        // The count for deal 9 is still the one after its two fetches, so none of the offline
        // opens fetched it.
        assertEquals(before + 2, dealGets(9));
    }
}
