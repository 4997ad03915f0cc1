/*
 * Tests the deal-creation form end to end under Robolectric against the server object inherited
 * from ServerTestCase. A user is logged in, the home screen's fab opens the form, and a domain is
 * picked in its dialog. The tags, fields and photos are then filled before clickDone sends the
 * deal. Helpers drive dialogs by finding the first ListView in the latest dialog's decor view, and
 * they count POST requests before and after an action to see what went out. Every deal whose
 * screen the form opens is recorded in created and hidden again after each test through the
 * change_status endpoint.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.galdevo.apps.imagewindow.ImageWindow;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.OwnerContactInfo;
import com.lorvobex.androidapp.sfkat.views.CreateDealActivity;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CreateDealTest extends ServerTestCase {

    /**
     * Filled only by openedDeal and read by hideCreatedDeals. JUnit builds a new instance for each
     * test method, so the list holds just the current test's deals.
     */
    final List<Integer> created = new ArrayList<>();

    /** The server's answer to a status change of the deal asked with this token. */
    static int changeStatus(int deal, String token, String status) throws IOException {
        // The status is spliced into the JSON body without escaping, so it must contain no quote
        // or backslash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "deals/" + deal + "/change_status.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("x_authentication_token", token);
        c.getOutputStream().write(("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and blocks for the answer. The @After caller ignores
        // the code, so a refused hide does not fail a test.
        return c.getResponseCode();
    }

    /** The deals made here are hidden again, so other tests' lists stay as seeded. */
    @After
    public void hideCreatedDeals() throws IOException {
        // Uses user 2's token whatever token the test logged in with; only deals opened through
        // openedDeal are in the list.
        for (int id : created)
            changeStatus(id, server.tokenFor(2), "hidden");
    }

    /** Waits for the form to open the new deal's screen and returns the deal's id. */
    int openedDeal(CreateDealActivity form) {
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still returns it.
        waitFor("the new deal's screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent show = shadowOf(form).getNextStartedActivity();
        assertEquals(DealShowActivity.class.getName(), show.getComponent().getClassName());
        // The id is recorded before anything else can fail, so the @After hide covers it. A
        // missing extra would give 0.
        created.add(show.getIntExtra("deal_id", 0));
        return show.getIntExtra("deal_id", 0);
    }

    /**
     * Logs in as user 2 with a contact mobile of 0933444555, which the form later prefills into
     * edtxt_mobileNum.
     */
    void logIn(String token) {
        FacebookResponse.FacebookUser user = new FacebookResponse.FacebookUser("", 2, "", "", "facebook", 0, "user",
                "10150000000000002", "", "سارة الحلبي", new OwnerContactInfo("", "0933444555", "", "", "", ""), "", 2, false);
        logIn(user, token);
        // commit writes synchronously, so city id 3 is stored before openForm builds the form; the
        // first test then expects that city preselected.
        settings().edit().putLong("cityid", 3).commit();
    }

    /** The home's fab opens the form; the domain at the given position is picked in its dialog. */
    CreateDealActivity openForm(int domain) {
        // setup() takes the activity through create, start and resume.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the fab before the drawer has its adapter and the fab is shown would start no
        // activity.
        waitFor("drawer", () -> ((ListView) home.findViewById(R.id.left_drawer)).getAdapter() != null
                && home.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateDealActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the form is built here from the captured intent.
        CreateDealActivity form = Robolectric.buildActivity(CreateDealActivity.class, intent).setup().get();
        // The domain picker is the newest dialog, and its first ListView in layout order holds the
        // six domains.
        ListView domains = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(6, domains.getCount());
        assertEquals("سيارات", domains.getItemAtPosition(0));
        // the app fetches the cities alongside the tags; have them in first so the form is built from them
        form.getOps().getCitiesList();
        waitFor("cities", () -> form.getOps().getCities() != null);
        // Picks by position only; the view and id arguments are null and 0.
        domains.performItemClick(null, domain, 0);
        // The progress row going to GONE is taken as the signal that the domain's tags are built
        // into the form.
        waitFor("tags", () -> form.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE);
        return form;
    }

    /**
     * Depth-first, pre-order search that includes the root itself, so results come in layout
     * order. Tests rely on that order when they index into the list, as with radios.get(2).
     */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the given entry of the photo source dialog that "add photos" opens. */
    static Intent pickSource(CreateDealActivity form, int entry) {
        // Calls the form's "add photos" handler with no view; its source dialog becomes the latest
        // dialog.
        form.selectImage(null);
        ListView sources = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // Callers use entry 0 for the camera (asserting ACTION_IMAGE_CAPTURE) and entry 1 for the
        // album (asserting AlbumSelectActivity).
        sources.performItemClick(null, entry, 0);
        // Returns null if the pick started nothing.
        return shadowOf(form).getNextStartedActivity();
    }

    /**
     * The device's media scanner, which Android asks to turn the camera's file URI into a content
     * URI for an app targeting an old SDK; this one keeps the file URI.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call with a bundle whose EXTRA_STREAM is a file URI built from the path
         * argument. Every other method returns null, 0 or true and stores nothing.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static void writePng(File file, int colour) throws Exception {
        // mkdirs covers a camera output path whose folder does not exist yet.
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap filled with one colour. PNG is lossless, so the quality value of 100
        // has no effect.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Emulates a pick in the album screen: the PNG is written to the cache dir and its path is
     * returned as the only Image in the "images" extra with RESULT_OK.
     */
    void addAlbumPhoto(CreateDealActivity form, String name) throws Exception {
        Intent album = pickSource(form, 1);
        assertEquals(AlbumSelectActivity.class.getName(), album.getComponent().getClassName());
        File f = new File(app.getCacheDir(), name);
        writePng(f, 0xff3366cc);
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(f.getPath()));
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
    }

    static int postsTo(String path) {
        // Matches the whole request line exactly, so postsTo("/photos.json") counts only lines
        // equal to "POST /photos.json".
        return requestCount(r -> r.equals("POST " + path));
    }

    @Test
    public void createsTheDealWithTagsPhotosAndContactDataThenOpensIt() throws Exception {
        logIn(server.tokenFor(2));
        CreateDealActivity form = openForm(0);
        // radio group (first option checked) and check group of domain 1; saved city 3 preselected
        List<RadioButton> radios = find(form.findViewById(R.id.lyout_tags), RadioButton.class);
        List<CheckBox> boxes = find(form.findViewById(R.id.lyout_tags), CheckBox.class);
        // With domain 0 the form shows one radio group of 2 options and a check group of 4 boxes.
        assertEquals(2, radios.size());
        assertTrue(radios.get(0).isChecked());
        assertEquals(4, boxes.size());
        assertEquals("حلب", ((Spinner) form.findViewById(R.id.spinner_cities)).getSelectedItem());
        assertEquals("0933444555", ((EditText) form.findViewById(R.id.edtxt_mobileNum)).getText().toString());

        type(form, R.id.edtxt_title, "تويوتا كورولا 2012 نظيفة");
        type(form, R.id.edtxt_price, "5200000");
        type(form, R.id.edtxt_desc, "محرك بحالة ممتازة");
        type(form, R.id.edtxt_address, "الفرقان");
        type(form, R.id.edtxt_mobileNum, "0944000111");
        type(form, R.id.edtxt_email, "new@example.com");
        // Checking box 1 alongside radio 0, which is checked by default, gives the tag list
        // asserted on the saved deal below.
        boxes.get(1).setChecked(true);
        ((CheckBox) form.findViewById(R.id.chkbx_create_saveContactData)).setChecked(true);

        LinearLayout photos = (LinearLayout) form.findViewById(R.id.lyout_newdeal_photoes);
        // The photos go in as album, camera, album; three thumbnails are expected, with the camera
        // shot second.
        addAlbumPhoto(form, "album1.png");
        // Registered before the camera pick, so the camera intent's output can be resolved through
        // this provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Intent camera = pickSource(form, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is where the camera would write. Writing a PNG there and then returning
        // RESULT_OK with no data stands for taking the picture.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(shot.getPath()), 0xffcc3333);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        addAlbumPhoto(form, "album2.png");
        // Thumbnails are added asynchronously, hence the wait.
        waitFor("three thumbnails", () -> photos.getChildCount() == 3);
        // the last thumbnail is removed with its close button
        ((ImageWindow) photos.getChildAt(2)).findViewById(com.galdevo.apps.imagewindow.R.id.closeId).performClick();
        // Leaves the album1 and camera photos, so two uploads are expected.
        assertEquals(2, photos.getChildCount());

        // Baseline taken before the send, so earlier tests' uploads do not count.
        int photoPosts = postsTo("/photos.json");
        form.clickDone(null);
        int id = openedDeal(form);
        // The form finishes once it has opened the new deal's screen.
        assertTrue(form.isFinishing());
        // One POST per remaining thumbnail; the removed one is not uploaded.
        assertEquals(2, postsTo("/photos.json") - photoPosts);
        List<String> reqs = server.requests();
        // The deal itself is sent after the photo uploads, so it is the last recorded request.
        assertEquals("POST /deals.json", reqs.get(reqs.size() - 1));
        // Keeps the last ProgressDialog among those shown, which is the upload dialog; it must
        // have reached 100.
        ProgressDialog upload = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog)
                upload = (ProgressDialog) d;
        assertEquals(100, upload.getProgress());

        JsonObject deal = new JsonParser().parse(server.dealJson(id)).getAsJsonObject();
        assertEquals("تويوتا كورولا 2012 نظيفة", deal.get("title").getAsString());
        // The price is read back as a float and compared with a delta of 0.
        assertEquals(5200000f, deal.get("price").getAsFloat(), 0);
        assertEquals("محرك بحالة ممتازة", deal.get("desc").getAsString());
        assertEquals("الفرقان", deal.get("address").getAsString());
        assertEquals(3, deal.get("city").getAsInt());
        // The checked radio's tag comes first, then the checked box, joined with a comma and a
        // space.
        assertEquals("جديد, فتحة سقف", deal.get("cached_tag_list").getAsString());
        assertEquals("0944000111", deal.getAsJsonObject("contact_info").get("mobile_number").getAsString());
        assertEquals(2, deal.getAsJsonArray("photos").size());
        // The uploaded photo URLs lie under /uploads/ on the server.
        assertTrue(deal.getAsJsonArray("photos").get(0).getAsJsonObject().get("url").getAsString().contains("/uploads/"));
        // "save contact data" made them the defaults
        assertEquals("0944000111", OwnerContactInfo.getSavedPreferences(app).getMobile_number());
        assertEquals("new@example.com", OwnerContactInfo.getSavedPreferences(app).getEmail());
    }

    @Test
    public void validationRejectsAnEmptyOrShortTitleAndAMissingPrice() {
        logIn(server.tokenFor(2));
        CreateDealActivity form = openForm(1);
        EditText title = (EditText) form.findViewById(R.id.edtxt_title);
        EditText price = (EditText) form.findViewById(R.id.edtxt_price);
        String titleMsg = form.getString(R.string.msg_validate_dealname);
        int deals = postsTo("/deals.json");

        // First attempt: both fields empty, so both get an error.
        form.clickDone(null);
        assertEquals(titleMsg, String.valueOf(title.getError()));
        assertTrue(price.getError() != null);

        // Second attempt: a three-letter title still gets the title error, while any non-empty
        // price clears the price error.
        type(form, R.id.edtxt_title, "شقة");
        type(form, R.id.edtxt_price, "100");
        form.clickDone(null);
        assertEquals(titleMsg, String.valueOf(title.getError()));
        assertNull(price.getError());

        // Third attempt: a long enough title passes, but the emptied price is flagged again.
        type(form, R.id.edtxt_title, "شقة في المزة للبيع");
        type(form, R.id.edtxt_price, "");
        form.clickDone(null);
        assertNull(title.getError());
        assertTrue(price.getError() != null);
        waitFor("nothing sent", () -> true);
        // None of the three rejected attempts posted a deal, and the form stays open.
        assertEquals(deals, postsTo("/deals.json"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void tagsComeFromTheCheckedRadioAndEveryCheckedBox() {
        logIn(server.tokenFor(2));
        CreateDealActivity form = openForm(1);
        List<RadioButton> radios = find(form.findViewById(R.id.lyout_tags), RadioButton.class);
        List<CheckBox> boxes = find(form.findViewById(R.id.lyout_tags), CheckBox.class);
        // radios spread over two rows act as one group
        radios.get(2).performClick();
        assertFalse(radios.get(0).isChecked());
        assertTrue(radios.get(2).isChecked());
        // Boxes 0 and 3 are checked; the expected tag list is the radio's tag followed by these
        // boxes in layout order.
        boxes.get(0).setChecked(true);
        boxes.get(3).setChecked(true);
        type(form, R.id.edtxt_title, "أرض زراعية في ريف حلب");
        type(form, R.id.edtxt_price, "900000");
        form.clickDone(null);
        String deal = server.dealJson(openedDeal(form));
        assertEquals("أرض, مفروشة, طاقة شمسية",
                new JsonParser().parse(deal).getAsJsonObject().get("cached_tag_list").getAsString());
    }

    @Test
    public void failuresKeepTheForm() throws Exception {
        // The token is refused by the server, so any send made with it fails.
        logIn("expired-token");
        CreateDealActivity form = openForm(0);
        type(form, R.id.edtxt_title, "هوندا سيفيك 2008 للبيع");
        type(form, R.id.edtxt_price, "3000000");
        // a refused send leaves the form up with the failure toast
        int deals = postsTo("/deals.json");
        form.clickDone(null);
        waitFor("the refused send", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("لم يتم إرسال الصفقة بنجاح"));
        // Exactly one deal POST was tried, and afterwards the progress row is hidden again.
        assertEquals(deals + 1, postsTo("/deals.json"));
        assertFalse(form.isFinishing());
        assertEquals(View.GONE, form.findViewById(R.id.LyoutProgress).getVisibility());
        // a refused photo upload ends the chain: the deal is not sent, and the form says so
        addAlbumPhoto(form, "refused.png");
        waitFor("thumbnail", () -> ((LinearLayout) form.findViewById(R.id.lyout_newdeal_photoes)).getChildCount() == 1);
        // Baselines for photo posts and toasts, taken before the second send.
        int photos = postsTo("/photos.json");
        int toasts = ShadowToast.shownToastCount();
        form.clickDone(null);
        waitFor("the refused upload", () -> postsTo("/photos.json") == photos + 1);
        waitFor("idle", () -> true);
        // The deal count is still the one left by the first attempt, so no deal was posted after
        // the refused upload.
        assertEquals(deals + 1, postsTo("/deals.json"));
        assertFalse(form.isFinishing());
        waitFor("the upload dialog closed", () -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("لم يتم إرسال الصفقة بنجاح"));
        // No ProgressDialog may still be showing once the failure has been reported.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertEquals(View.GONE, form.findViewById(R.id.LyoutProgress).getVisibility());

        // a failed tag request closes the form with the weak-connection message
        form.getOps().getDomainTags(999);
        waitFor("the closed form", form::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("الاتصال بالانترنت لديك ضعيف"));

        // closing the domain dialog without a pick closes the screen
        CreateDealActivity other = Robolectric.buildActivity(CreateDealActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("dismissal", () -> true);
        assertTrue(other.isFinishing());
    }
}
