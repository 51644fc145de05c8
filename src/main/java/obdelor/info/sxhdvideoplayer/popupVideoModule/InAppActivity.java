/*
 * Checks for and offers an in-app purchase through BillingHelper. onCreate builds the helper with
 * a public key and starts setup. On success, SetupFinishedCallback queries the inventory, and
 * InventoryQueryCallback sets premium from whether the product's details are present, showing the
 * buy dialog when they are not. Choosing Buy launches the purchase flow, whose answer goes through
 * onActivityResult to the helper and then to PurchaseFinishedCallback. Error dialogs and Remind Me
 * Later close the activity, and onDestroy disposes the helper.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

import obdelor.info.sxhdvideoplayer.R;
import obdelor.info.sxhdvideoplayer.popupVideoModule.billing.BillingHelper;
import obdelor.info.sxhdvideoplayer.popupVideoModule.billing.BillingResult;
import obdelor.info.sxhdvideoplayer.popupVideoModule.billing.Inventory;
import obdelor.info.sxhdvideoplayer.popupVideoModule.billing.Purchase;
import obdelor.info.sxhdvideoplayer.setting.SettingsPrefs;

public class InAppActivity extends Activity {
    SettingsPrefs settings;
    //Google Inapp Object
    BillingHelper billingHelper;

    /**
     * Not cancelable, so the user has to answer with Buy or Remind Me Later.
     */
    public void showBuyDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this);
        alertDialog.setTitle("Video Popup player");
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setCancelable(false);
        String msg = "Would you like to buy full version of the App to remove Ads.";
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Buy", new BuyClickListener(InAppActivity.this));
        alertDialog.setNegativeButton("Remind Me Later", new RemindLaterClickListener(InAppActivity.this));
        alertDialog.create().show();
    }

    class BuyClickListener implements DialogInterface.OnClickListener {
        final InAppActivity activity;

        BuyClickListener(InAppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses product id vidpopup0001 and request code 11011; the purchase screen's result
            // reaches onActivityResult, which passes it to the helper so purchaseListener is
            // called.
            activity.billingHelper.launchPurchaseFlow(activity, "vidpopup0001", 11011, activity.purchaseListener, null);

        }
    }

    class RemindLaterClickListener implements DialogInterface.OnClickListener {
        final InAppActivity activity;

        RemindLaterClickListener(InAppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            activity.finish();
        }
    }

    //to handle response
    class InventoryQueryCallback implements BillingHelper.InventoryQueryListener {
        final InAppActivity activity;

        InventoryQueryCallback(InAppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onQueryInventoryFinished(BillingResult result,
                                             Inventory inventory) {

            // A null helper means onDestroy has already disposed it, so this late answer is
            // ignored.
            if (activity.billingHelper == null)
                return;



            // Is it a failure?
            if (result.isFailure()) {
                activity.showError("Failed to query inventory: " + result);
                return;

            } else {
                activity.premium =inventory.hasSkuDetails("vidpopup0001");
                if (!activity.premium) {

                    activity.showBuyDialog();

                }

            }
        }
    }

    //Listener to get response of purchase
    class PurchaseFinishedCallback implements BillingHelper.PurchaseFinishedListener {
        final InAppActivity activity;

        PurchaseFinishedCallback(InAppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPurchaseFinished(BillingResult result,
                                       Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (activity.billingHelper == null)
                return;

            // Any failure other than response 7 shows the error dialog, which closes the activity
            // on OK; response 7 shows nothing.
            if (result.isFailure()) {

                // 7: item already owned
                if (result.getResponse() == 7) {

                } else
                    activity.showError("Error purchasing: ");


            } else {
                purchase.getSku().equals("vidpopup0001");
            }
        }
    }

    //Listener to obtain response while creating billing helper object
    class SetupFinishedCallback implements BillingHelper.SetupFinishedListener {
        final InAppActivity activity;

        SetupFinishedCallback(InAppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSetupFinished(BillingResult result) {

            // On failure the error dialog ends the activity. On success the inventory query
            // starts, unless onDestroy has already dropped the helper.
            if (!result.isSuccess()) {
                activity.showError("Problem setting up in-app billing: " + result);
                return;
            } else {
                if (activity.billingHelper != null)
                    activity.billingHelper.queryInventoryAsync(activity.inventoryListener);

            }


        }


    }


    /**
     * These are field initialisers, so both listeners exist before onCreate starts setup and can
     * be handed to the helper from its callbacks.
     */
    BillingHelper.InventoryQueryListener inventoryListener = new InventoryQueryCallback(this);
    boolean premium=false;
    BillingHelper.PurchaseFinishedListener purchaseListener = new PurchaseFinishedCallback(InAppActivity.this);

    /**
     * Errors reuse the plain message dialog, and every such dialog finishes the activity when OK
     * is pressed.
     */
    void showError(String msg) {
        showMessage(msg);

    }

    void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new OkClickListener(InAppActivity.this));
        builder.create().show();
    }

    class OkClickListener implements DialogInterface.OnClickListener {
        final InAppActivity activity;

        OkClickListener(InAppActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            activity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Pass on the activity result to the helper for handling
        try {
            if (false) throw new JSONException("");

            // When the helper does not handle the result it returns false, and the default
            // handling runs; with no helper, the result is dropped.
            if (billingHelper != null
                    && !billingHelper.handleActivityResult(requestCode,
                    resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_app);

        settings=SettingsPrefs.getInstance(InAppActivity.this);

        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

        // Setup must start right after construction, because the inventory query and later steps
        // are only reached through its callback.
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.startSetup(new SetupFinishedCallback(this));




    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose may throw IllegalArgumentException, which is ignored. The field becomes null
        // either way, and the inventory and purchase callbacks check for that before acting.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IllegalArgumentException e) {

            }
            billingHelper = null;

        }
    }
}
