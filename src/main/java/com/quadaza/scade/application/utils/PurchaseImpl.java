/*
 * Manages one in-app subscription through IabHelper. init builds the single instance, and its
 * constructor starts asynchronous billing setup; a successful setup sets setupDone and queries the
 * inventory so that the price can be shown. tryToSub launches the purchase flow from the top
 * activity. The purchase listener stores the token and order id in ScadePref, sends the token to
 * the server, and clears both once the server reports no error.
 */
package com.quadaza.scade.application.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.quadaza.scade.R;
import com.quadaza.scade.application.QuadaZaApplication;
import com.quadaza.scade.application.prefs.ScadePref;
import com.quadaza.scade.ui.activity.SuperX;

import java.util.ArrayList;
import java.util.List;

import me.quadaza.custom.purchase.IabHelper;
import me.quadaza.custom.purchase.IabResult;
import me.quadaza.custom.purchase.Inventory;
import me.quadaza.custom.purchase.Purchase;
import me.quadaza.custom.purchase.SkuDetails;
import me.quadaza.lib.CoreApiManager;
import me.quadaza.lib.exception.PremiumException;
import me.quadaza.lib.interfaces.RestRequestPremiumDone;

public final class PurchaseImpl {

    // The helper object
    private IabHelper mHelper;
    /**
     * Stays null until the inventory query finishes; after that it holds the store price, or "N/A"
     * when the SKU has no details.
     */
    private String price;
    /**
     * Set only after a successful setup; while it is false, tryToSub does nothing, which includes
     * the case where setup failed.
     */
    private boolean setupDone;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    private static PurchaseImpl instance = null;
    // subscription sku, read from resources
    private final String SKU_INFINITE;

    /**
     * Returns null until init has run.
     */
    public static PurchaseImpl getInstance() {
        return instance;
    }

    PurchaseImpl(final Context context) {
        SKU_INFINITE = context.getResources().getString(R.string.pur_sku);

        // The listener fields below are assigned by field initialisers, which Java runs before
        // this constructor body, so they are already set when the setup and inventory callbacks
        // use them.
        mHelper = new IabHelper(context, context.getResources().getString(R.string.pur_key));

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess() && mHelper != null) {
                    setupDone = true;
                    final List<String> moreSkus = new ArrayList<String>();
                    moreSkus.add(SKU_INFINITE);

                    // Passing true requests SKU details along with the owned items, and those
                    // details are where the price comes from.
                    mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
                }
            }
        });
    }

    public static void init(final Context context) {
        instance = new PurchaseImpl(context);
    }

    /**
     * Does nothing before a successful setup or when subscriptions are unsupported. The top activity must pass its
     * onActivityResult to handleActivityResult for the purchase listener to fire.
     */
    public void tryToSub() {
        if (setupDone && mHelper.subscriptionsSupported())
            mHelper.launchSubscriptionPurchaseFlow(QuadaZaApplication.getTopActivity(),
                    SKU_INFINITE,
                    RC_REQUEST,
                    mPurchaseFinishedListener,
                    "TEST"
            );
    }

    public void restoreSub() {
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // Purchases of any other SKU, and flows that end with no purchase, are
                    // ignored.
                    if (mHelper != null && purchase != null && SKU_INFINITE.equals(purchase.getSku())) {
                        // The token and order id are saved before the server call and cleared only
                        // when it succeeds, so values left here mark a purchase the server has not
                        // confirmed.
                        ScadePref.SUB_TOKEN.set(purchase.getToken());
                        ScadePref.SUB_ORDER_ID.set(purchase.getOrderId());

                        try {
                            // call api
                            CoreApiManager.subcription(
                                    new RestRequestPremiumDone() {
                                        public void premiumDone(final Enum typeRestRequest,
                                                                final Object error) {
                                            if (error == null) {
                                                ScadePref.SUB_TOKEN.set(null);
                                                ScadePref.SUB_ORDER_ID.set(null);
                                            }

                                            // If the top activity is a SuperX it is closed,
                                            // whether or not the server reported an error.
                                            final Activity activity = QuadaZaApplication.getTopActivity();
                                            if (activity instanceof SuperX)
                                                activity.finish();
                                        }
                                    },
                                    purchase.getToken()
                            );
                        } catch (PremiumException e) {
                            // A PremiumException stops the call, and the stored token and order id
                            // stay set.
                            e.printStackTrace();
                        }

                    }
                }
            };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (mHelper != null && inventory != null) {
                        // read the subscription price
                        final SkuDetails skuDetails = inventory.getSkuDetails(SKU_INFINITE);
                        price = skuDetails != null ?
                                skuDetails.getPrice() :
                                "N/A";
                    }
                }
            };


    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Returns true when the caller should handle the result itself, meaning there is no helper
        // or the helper did not consume the result.
        return mHelper == null ? true : !mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public String getPrice() {
        return this.price;
    }

    public String getPriceButtonText(final Resources resources) {
        // Until the inventory query has finished the price is not known: "N/A".
        return String.format(resources.getString(R.string.billing_promo_button), getPrice() == null ? "N/A" : getPrice()).toUpperCase();
    }
}
