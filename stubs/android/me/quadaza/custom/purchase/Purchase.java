// Part of the billing stand-in (the store's billing service can't be had here): a paid purchase
// as the store reports it, in JSON (orderId, productId, purchaseTime, purchaseState,
// developerPayload, purchaseToken), with the store's signature.
package me.quadaza.custom.purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
    {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.orderId = o.optString("orderId");
        this.sku = o.getString("productId");
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getSku()
    {
        return sku;
    }

    public String getToken()
    {
        return token;
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
