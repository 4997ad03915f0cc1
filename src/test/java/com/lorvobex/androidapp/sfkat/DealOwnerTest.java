/*
 * Tests the owner controls on the deal screen. A user logged in as the owner of a newly created
 * deal marks it sold, marks it available again, and then deletes it. Each change is confirmed
 * through the dialog's "yes" button and checked against the status in the server's stored JSON. A
 * second test checks that a refused change leaves both the deal and its local cache row untouched.
 * The opening, dialog and cache helpers come from DealScreenTest.
 */
package com.lorvobex.androidapp.sfkat;

import static com.lorvobex.androidapp.sfkat.DealScreenTest.byText;
import static com.lorvobex.androidapp.sfkat.DealScreenTest.cached;
import static com.lorvobex.androidapp.sfkat.DealScreenTest.latestDialogView;
import static com.lorvobex.androidapp.sfkat.DealScreenTest.openDeal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.lorvobex.androidapp.sfkat.model.POJOs.FacebookResponse;
import com.lorvobex.androidapp.sfkat.model.POJOs.OwnerContactInfo;
import com.lorvobex.androidapp.sfkat.views.DealShowActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DealOwnerTest extends ServerTestCase {

    /**
     * Uses the same id in both id slots of the user and gives it empty contact info, so the
     * owner's own deal has no contact channel.
     */
    void logIn(int userId, String token) {
        FacebookResponse.FacebookUser user = new FacebookResponse.FacebookUser("", userId, "", "", "facebook", 0, "user",
                "", "", "", new OwnerContactInfo(), "", userId, false);
        logIn(user, token);
    }

    /** Confirms the owner button's change and waits until the server has the new status. */
    void confirm(DealShowActivity a, int buttonId, int dealId, String status) {
        a.findViewById(buttonId).performClick();
        byText(latestDialogView(), "نعم").performClick();
        // The screen finishes as soon as the change is confirmed, before the server's answer. The
        // server is then polled for the new status, and finally the success toast is awaited.
        assertTrue(a.isFinishing());
        DealScreenTest.waitFor(status, () -> DealScreenTest.server.dealJson(dealId).contains("\"status\":\"" + status + "\""));
        waitFor("toast", () -> "تم تغيير حالة الصفقة بنجاح".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownerMarksTheDealSoldThenAvailableThenDeletesIt() throws Exception {
        String token = server.tokenFor(6);
        logIn(6, token);
        int id = DealScreenTest.createDeal(token, "طاولة سفرة للتجربة", "");
        // The finally block hides the deal even if an assertion fails; hide skips it if it is
        // already hidden.
        try {
            DealShowActivity a = openDeal(app, id);
            assertEquals(View.VISIBLE, a.findViewById(R.id.lyoutIsOwner).getVisibility());
            assertEquals("تم البيع", ((Button) a.findViewById(R.id.btn_soldDeal)).getText().toString());
            // no contact channel at all: no contact button
            assertEquals(View.GONE, a.findViewById(R.id.btn_owner_contact_info).getVisibility());
            // Each status change drops the deal's row from the local cache.
            assertTrue(cached(id));
            confirm(a, R.id.btn_soldDeal, id, "not_available");
            assertFalse(cached(id));

            DealShowActivity sold = openDeal(app, id);
            // Once the deal is sold, the same button offers to make it available again.
            assertEquals("متوفرة", ((Button) sold.findViewById(R.id.btn_soldDeal)).getText().toString());
            confirm(sold, R.id.btn_soldDeal, id, "available");

            confirm(openDeal(app, id), R.id.btn_deleteDeal, id, "hidden");
            assertFalse(cached(id));
        } finally {
            DealScreenTest.hide(token, id);
        }
        // someone else's deal has no owner controls
        assertEquals(View.GONE, openDeal(app, 1).findViewById(R.id.lyoutIsOwner).getVisibility());
    }

    @Test
    public void refusedStatusChangeKeepsTheDealAndItsCache() {
        // The server refuses this token, so deal 9 keeps the status "available" and its cached row
        // stays.
        logIn(3, "no-such-token");
        DealShowActivity a = openDeal(app, 9);
        a.findViewById(R.id.btn_soldDeal).performClick();
        byText(latestDialogView(), "نعم").performClick();
        waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("لم يتم تغيير حالة الصفقة"));
        assertTrue(server.dealJson(9).contains("\"status\":\"available\""));
        assertTrue(cached(9));
    }
}
