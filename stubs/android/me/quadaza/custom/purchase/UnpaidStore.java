// Part of the billing stand-in (the store's billing service can't be had here): the default
// store. It lists each SKU asked about as a subscription at its list price and takes no payment,
// so every purchase ends unpaid.
package me.quadaza.custom.purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpaidStore implements BillingStore
{
    /** The stand-in store's list price of a subscription. */
    static final String LIST_PRICE = "$4.99";

    @Override
    public SkuDetails getSkuDetails(String sku)
    {
        try
        {
            return new SkuDetails(IabHelper.ITEM_TYPE_SUBS, new JSONObject()
                    .put("productId", sku)
                    .put("type", IabHelper.ITEM_TYPE_SUBS)
                    .put("price", LIST_PRICE)
                    .put("title", sku)
                    .put("description", "")
                    .toString());
        } catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Purchase purchase(String itemType, String sku, String developerPayload)
    {
        return null;
    }
}
