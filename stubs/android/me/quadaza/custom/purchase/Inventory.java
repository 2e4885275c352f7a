// Part of the billing stand-in (the store's billing service can't be had here): what an
// inventory query found: the store's details of the SKUs asked about. It owns nothing.
package me.quadaza.custom.purchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    Inventory()
    {
    }

    void addSkuDetails(SkuDetails details)
    {
        skuMap.put(details.getSku(), details);
    }

    /** Null when the store doesn't know the SKU. */
    public SkuDetails getSkuDetails(String sku)
    {
        return skuMap.get(sku);
    }
}
