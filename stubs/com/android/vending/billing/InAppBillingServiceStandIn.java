// Stands in for the Google Play billing service: answers unpaid. Billing is supported, nothing is
// owned, and every purchase comes back cancelled. It makes no key and verifies nothing; only a
// test's own markOwned call adds an owned item.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {

    final ArrayList<String> skus = new ArrayList<String>();
    final ArrayList<String> purchases = new ArrayList<String>();
    final ArrayList<String> signatures = new ArrayList<String>();

    /** For tests only. */
    public void markOwned(String sku, String purchaseJson, String signature) {
        skus.add(sku);
        purchases.add(purchaseJson);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 1); // user cancelled
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) {
        // Type and continuation token are ignored, and no continuation token is returned, so one
        // call lists everything markOwned added.
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        return bundle;
    }
}
