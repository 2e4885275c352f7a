// Part of the billing stand-in (the store's billing service can't be had here): a product of the
// store as the store describes it in JSON (productId, type, price, title, description).
package me.quadaza.custom.purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    private final String itemType;
    private final String sku;
    private final String price;
    private final String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException
    {
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.itemType = itemType;
        this.sku = o.getString("productId");
        this.price = o.optString("price");
        this.json = jsonSkuDetails;
    }

    public String getSku()
    {
        return sku;
    }

    public String getPrice()
    {
        return price;
    }

    @Override
    public String toString()
    {
        return "SkuDetails(" + itemType + "):" + json;
    }
}
