// Billing stand-in for the in-app billing helper (the store's billing service can't be had here).
// Setup always succeeds; an inventory query gives the store's details of the SKUs asked about and
// owns nothing; a purchase flow starts the store's purchase screen (StoreActivity) for a result,
// and handleActivityResult turns that result into the listener's IabResult and Purchase. The store
// is a BillingStore: by default UnpaidStore, which takes no payment, so a purchase ends unpaid
// (a failed IabResult, no Purchase). Only a test may swap in another store (setStore).
// Signatures are not checked here; the backend verifies purchases.
package me.quadaza.custom.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.List;

public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_SUBS = "subs";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static BillingStore store = new UnpaidStore();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The key is the store's public key of the app; the stand-in checks no signatures with it.
     */
    public IabHelper(Context ctx, String base64PublicKey)
    {
    }

    /** Swaps the store; null restores the default UnpaidStore. For tests. */
    public static synchronized void setStore(BillingStore billingStore)
    {
        store = billingStore == null ? new UnpaidStore() : billingStore;
    }

    static synchronized BillingStore getStore()
    {
        return store;
    }

    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported()
    {
        return true;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Inventory inventory = new Inventory();
                if (querySkuDetails && moreSkus != null)
                {
                    BillingStore billingStore = getStore();
                    for (String sku : moreSkus)
                    {
                        SkuDetails details = billingStore.getSkuDetails(sku);
                        if (details != null)
                            inventory.addSkuDetails(details);
                    }
                }
                if (listener != null)
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
    {
        this.requestCode = requestCode;
        this.purchasingItemType = ITEM_TYPE_SUBS;
        this.purchaseListener = listener;
        Intent intent = new Intent(act, StoreActivity.class);
        intent.putExtra(StoreActivity.EXTRA_ITEM_TYPE, ITEM_TYPE_SUBS);
        intent.putExtra(StoreActivity.EXTRA_SKU, sku);
        intent.putExtra(StoreActivity.EXTRA_DEVELOPER_PAYLOAD, extraData);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true when the result was the one of the purchase flow in progress, which it then ends.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (purchaseListener == null || requestCode != this.requestCode)
            return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (data == null)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
        {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null)
            {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData"), null);
                return true;
            }
            Purchase purchase;
            try
            {
                purchase = new Purchase(purchasingItemType, purchaseData, signature);
            } catch (JSONException e)
            {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK)
        {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response."), null);
        }
        return true;
    }
}
