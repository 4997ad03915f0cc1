/*
 * Opening a profile screen must send a Google Analytics event hit. The hit is read from the
 * tracker's dry-run log through ShadowLog and split into its fields, and the test checks that the
 * category, action, label and tracking id are among them.
 */
package com.lorvobex.androidapp.sfkat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvobex.androidapp.sfkat.views.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class AnalyticsTest extends ServerTestCase {

    /** The fields of each hit the Google Analytics tracker took (in dry run it logs them instead of sending). */
    private static String lastHit() {
        // The last matching log line wins. The first ": " ends the fixed prefix, and the + 2 skips
        // it.
        String hit = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4"))
            if (item.msg.startsWith("Dry run enabled. Would have sent hit: "))
                hit = item.msg.substring(item.msg.indexOf(": ") + 2);
        return hit;
    }

    @Test
    public void screenEventReachesTheTrackerWithCategoryActionAndLabel() {
        Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("profile_id", 3)).setup();
        waitFor("analytics hit", () -> lastHit() != null);
        // containsAll ignores field order and extra fields. On failure, the message lists every
        // field.
        List<String> fields = Arrays.asList(lastHit().split(", "));
        assertTrue(fields.toString(), fields.containsAll(Arrays.asList("t=event", "ec=Profile Screen", "ea=view", "el=Profile 3",
                "tid=" + app.getString(R.string.ga_trackingId))));
    }
}
