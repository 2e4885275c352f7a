// Part of the billing stand-in (the store's billing service can't be had here): the store that
// IabHelper asks. The default, UnpaidStore, takes no payment; a test may swap in its own store
// with IabHelper.setStore.
package me.quadaza.custom.purchase;

public interface BillingStore
{
    /** The store's details of a SKU, or null when it doesn't know it. */
    SkuDetails getSkuDetails(String sku);

    /** The paid purchase, or null when no payment was made. */
    Purchase purchase(String itemType, String sku, String developerPayload);
}
