package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvobex.androidapp.sfkat.model.POJOs.Domain;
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
        waitFor("home sections", () -> home.findViewById(R.id.LyoutProgress).getVisibility() == View.GONE
                && drawer.getAdapter() != null && drawer.getAdapter().getCount() > 0);

        List<String> texts = new ArrayList<>();
        collectTexts(home.findViewById(R.id.listview_MainHomeList), texts);
        assertTrue(texts.contains("سيارات"));
        assertTrue(texts.contains("كيا ريو 2010"));
        assertTrue(texts.contains("4,500,000 ل.س"));

        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("سيارات", ((Domain) drawer.getAdapter().getItem(0)).getName());
    }

    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
