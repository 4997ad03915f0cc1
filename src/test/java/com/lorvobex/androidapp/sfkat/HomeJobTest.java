/*
 * Checks the home screen against the test server. It covers the sections of each domain's latest
 * deals, the drawer of domains with their counts, price formatting, and navigation from the "more"
 * button and the login line. Two static helpers walk a view tree depth first: one collects every
 * TextView's text, the other returns the first TextView with an exact text. HomeOfflineTest reuses
 * collectTexts.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.OwnerContactInfo;
import com.lorvobex.androidapp.sfkat.views.DomainDealsActivity;
import com.lorvobex.androidapp.sfkat.views.LoginActivity;
import com.lorvobex.androidapp.sfkat.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class HomeJobTest extends ServerTestCase {

    @Test
    public void homeShowsEachDomainsLatestDealsAndTheDrawerListsTheDomains() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The progress row and the drawer load separately, so both are awaited before anything is
        // read.
        waitFor("home sections", () -> home.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE
                && drawer.getAdapter() != null && drawer.getAdapter().getCount() > 0);

        List<String> texts = new ArrayList<>();
        collectTexts(home.findViewById(R.id.listview_MainHomeList), texts);
        // The texts must include the domain heading, a deal title and a price written with
        // thousands separators and a currency suffix.
        assertTrue(texts.contains("سيارات"));
        assertTrue(texts.contains("كيا ريو 2010"));
        assertTrue(texts.contains("4,500,000 ل.س"));

        assertEquals(6, drawer.getAdapter().getCount());
        Domain cars = (Domain) drawer.getAdapter().getItem(0);
        assertEquals("سيارات", cars.getName());
        View row = drawer.getAdapter().getView(0, null, drawer);
        // The count label wraps the count in spaces and parentheses, so a count of 14 gives " (14)
        // ".
        assertEquals(" (" + cars.getDeals_count() + ") ", ((TextView) row.findViewById(R.id.txt_Drawer_DomainCount)).getText().toString());
        assertTrue(cars.getDeals_count() > 0);

        // deal 1 has an old price: struck through beside the new one
        TextView old = findText(home.findViewById(R.id.listview_MainHomeList), "5,000,000");
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // "more" of the first section opens that domain
        home.findViewById(R.id.btn_moreDomainDeals).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(DomainDealsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("domain_id", 0));
        assertEquals("سيارات", more.getStringExtra("domain_title"));
    }

    @Test
    public void loginLineOpensLoginThenTheSavedUserIsWelcomedAndLoginIsNotPushedAgain() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first launch starts login by itself. That intent is taken off here, so the next read
        // sees only the one started by the span.
        shadowOf(first).getNextStartedActivity(); // the first launch's own login screen
        TextView login = (TextView) first.findViewById(R.id.txt_main_login);
        Spanned text = (Spanned) login.getText();
        // The login line is a Spanned text. Calling the first ClickableSpan's onClick takes the
        // place of a tap on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(login);
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        FacebookResponse.FacebookUser user = new FacebookResponse.FacebookUser();
        user.setName("سامر");
        user.setContact_info(new OwnerContactInfo());
        // Saving the user and setting isUserLogedIn is what makes the next launch treat a user as
        // logged in.
        user.saveToPreferencses(app);
        app.getSharedPreferences("com.ideastrom.androidapp.sfkat", 0).edit().putBoolean("isUserLogedIn", true).commit();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null: the second launch starts no screen at all, login included.
        assertNull(shadowOf(second).getNextStartedActivity());
        TextView welcome = (TextView) second.findViewById(R.id.txt_main_welcome);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertTrue(welcome.getText().toString().contains("سامر"));
        assertEquals(View.GONE, second.findViewById(R.id.txt_main_login).getVisibility());
    }

    /**
     * Pre-order search that returns the first exact match in child order, or null. A text with
     * anything extra, such as a suffix, does not match.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /**
     * A node's own text is added before its children's, so two identical layouts give equal lists,
     * which HomeOfflineTest relies on.
     */
    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
