/*
 * Checks the purchase screen and the hidden-from-search flow against the test server. The purchase
 * tests reach SuperX through my profile's superpower tile. One uses the default store, which takes
 * no payment; the other installs a BillingStore that always returns a purchase with a fixed token,
 * which the server refuses. The hide tests put the user on Map hidden, set the premium flag on the
 * server and reopen. Search then offers a dialog or opens the Hide page. The After method resets
 * the store, so an installed one does not carry into the next test.
 */
package com.quadaza.scade;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.activity.MyProfile;
import com.quadaza.scade.ui.activity.SuperX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import me.quadaza.custom.purchase.BillingStore;
import me.quadaza.custom.purchase.IabHelper;
import me.quadaza.custom.purchase.Purchase;
import me.quadaza.custom.purchase.SkuDetails;
import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J26 (SuperX and the purchase, unpaid or refused) and J27 (hide me: premium dialog, else SuperX's Hide page). */
public class PremiumTest extends LikesJobTest {

    @After
    public void unpaidStore() {
        IabHelper.setStore(null);
    }

    @Test
    public void purchaseThroughTheBillingStandInEndsUnpaid() throws Exception {
        toMap();
        openSuperX();
        assertTrue(host.runUntil(5000, () -> host.top() instanceof SuperX));
        SuperX superX = (SuperX) host.top();
        // The expected label is built the way the button shows it: the promo string with the price
        // filled in, then upper-cased.
        assertTrue(host.texts().contains(superX.getString(R.string.billing_promo_button, "$4.99").toUpperCase()));

        assertTrue(host.tap("billing_activate"));
        host.run(1000);
        // the store took no payment: no token, SuperX stays, premium stays off
        assertTrue(host.top() == superX);
        assertEquals(null, ScadePref.SUB_TOKEN.getStr());
        assertFalse(CoreApiManager.isPremium());
    }

    @Test
    public void paidTokenIsRefusedByTheServerAndPremiumStaysOff() throws Exception {
        IabHelper.setStore(new BillingStore() {
            @Override
            public SkuDetails getSkuDetails(String sku) {
                return null;
            }

            @Override
            public Purchase purchase(String itemType, String sku, String developerPayload) {
                try {
                    // The sku and payload the app asked with are echoed back. The purchaseToken is
                    // the value the test later expects kept in SUB_TOKEN.
                    return new Purchase(itemType, new JSONObject().put("orderId", "GPA.1").put("productId", sku)
                            .put("purchaseToken", "token-1").put("developerPayload", developerPayload).toString(), "sig");
                } catch (Exception e) {
                    // JSONObject.put declares a checked JSONException, which this override cannot
                    // throw, so it is wrapped.
                    throw new IllegalStateException(e);
                }
            }
        });
        Peer other = Peer.create("Olga", true);
        toMap();
        openSuperX();
        assertTrue(host.runUntil(5000, () -> host.top() instanceof SuperX));

        assertTrue(host.tap("billing_activate"));
        // the server answered (SuperX closes either way) and refused: the token stays kept, premium stays off
        assertTrue(host.runUntil(10000, () -> host.top() instanceof MyProfile));
        assertEquals("token-1", ScadePref.SUB_TOKEN.getStr());
        assertFalse(CoreApiManager.isPremium());
        // Seen from another account, the profile's badge list must lack MEMBER, so the refusal
        // holds on the server as well as in the app.
        assertFalse(new JSONObject(other.rest("/user/profile.php?user_id=" + me)).getJSONArray("badge").toString().contains("MEMBER"));
    }

    @Test
    public void premiumUserShowsHimselfAgainThroughTheDialog() throws Exception {
        Peer other = Peer.create("Olga", true);
        hiddenOnMap(true);
        // Hidden means the rating list that another user fetches does not contain this user's id
        // in quotes.
        assertFalse(other.rest("/rating/get.php").contains("\"" + me + "\""));

        assertTrue(host.tap("search"));
        host.run(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The positive button makes the user visible again; the other peer's rating list is polled
        // until the id appears.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(5000, () -> other.rest("/rating/get.php").contains("\"" + me + "\"")));
    }

    @Test
    public void nonPremiumUserGetsTheHidePage() throws Exception {
        hiddenOnMap(false);

        assertTrue(host.tap("search"));
        assertTrue(host.runUntil(5000, () -> host.top() instanceof SuperX));
        ViewPager pager = (ViewPager) host.find("pager");
        // Index 1 of the pager is the page the test expects; its header text, checked next,
        // confirms that it is the hide page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(host.texts().contains(host.top().getString(R.string.billing_promo_header_hide)));
    }

    private void openSuperX() throws Exception {
        openMyProfile();
        assertTrue(host.tap("superpower"));
    }

    /** Reaches Map hidden from search (hidden while premium); premium stays on or goes off before. */
    private void hiddenOnMap(boolean premium) throws Exception {
        toMap(true);
        // The app's own session asks the server to hide it, and an empty JSON object is the answer
        // expected.
        assertEquals("{}", app("/user/visibility.php?hidden=1", null));
        backend.Premium.set(me, premium);
        // Reopening lets the app pick up the premium flag that was set on the server after
        // sign-in.
        reopen();
        assertEquals(premium, CoreApiManager.isPremium());
        assertTrue(host.tap("cancelSearch")); // the search filters, with their search button
        host.run(500);
    }
}
