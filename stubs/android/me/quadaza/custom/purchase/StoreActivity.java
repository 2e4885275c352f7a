// Part of the billing stand-in (the store's billing service can't be had here): the store's
// purchase screen. It shows nothing: it asks IabHelper's store for the purchase at once and
// finishes, with RESULT_OK and the purchase when paid, else RESULT_CANCELED. The result reaches
// the calling activity's onActivityResult, which hands it to IabHelper.handleActivityResult.
// The manifest must declare this activity.
package me.quadaza.custom.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreActivity extends Activity
{
    static final String EXTRA_ITEM_TYPE = "ITEM_TYPE";
    static final String EXTRA_SKU = "ITEM_ID";
    static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Purchase purchase = IabHelper.getStore().purchase(request.getStringExtra(EXTRA_ITEM_TYPE),
                request.getStringExtra(EXTRA_SKU), request.getStringExtra(EXTRA_DEVELOPER_PAYLOAD));
        Intent data = new Intent();
        if (purchase != null)
        {
            data.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
            data.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, purchase.getOriginalJson());
            data.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, purchase.getSignature());
            setResult(RESULT_OK, data);
        } else
        {
            data.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
