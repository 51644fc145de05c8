/*
 * Talks to the in-app billing service through a bound AIDL interface, using API version 3 and
 * in-app items only. startSetup binds the service; once it connects, the setup listener learns
 * whether billing is supported. Only after that may queryInventory and launchPurchaseFlow use the
 * service field. A purchase flow stores its request code and listener, and handleActivityResult
 * later matches the returned result, verifies its signature with the public key and reports once.
 * dispose unbinds the service.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's client of the Play billing service (in-app items only). Purchases whose signature
 * does not verify against the given public key are refused.
 */
public class BillingHelper {

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryQueryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	/**
	 * The context is used for binding, for the package name sent with every call, and for
	 * unbinding.
	 */
	final Context context;
	/**
	 * Base64 text of an X.509-encoded RSA public key, decoded afresh on every verify call.
	 */
	final String publicKey;
	/**
	 * Null until onServiceConnected runs and again after a disconnect.
	 */
	IInAppBillingService service;
	ServiceConnection connection;
	boolean disposed;
	/**
	 * Request code and listener of the one pending purchase flow; a second launch overwrites both.
	 */
	int requestCode;
	PurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context;
		publicKey = base64PublicKey;
	}

	class BillingConnection implements ServiceConnection {
		final BillingHelper owner;
		final SetupFinishedListener listener;

		BillingConnection(BillingHelper owner, SetupFinishedListener listener) {
			this.owner = owner;
			this.listener = listener;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			owner.service = IInAppBillingService.Stub.asInterface(binder);
			// Starts as 3, which getResponseDesc names Billing unavailable, and keeps that value
			// when the binder gives no interface or the remote call throws.
			int response = 3;
			try {
				if (owner.service != null)
					response = owner.service.isBillingSupported(3, owner.context.getPackageName(), "inapp");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Only response 0 counts as success; any other code from isBillingSupported is passed
			// on with the failure message.
			listener.onSetupFinished(new BillingResult(response, response == 0 ? "Setup successful." : "Billing v3 not available."));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The service stays null until onServiceConnected runs again.
			owner.service = null;
		}
	}

	public void startSetup(SetupFinishedListener listener) {
		// The connection is kept so that dispose can unbind it later.
		connection = new BillingConnection(this, listener);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// False from bindService means no service matched the intent; the listener gets code 3 at
		// once, and onServiceConnected never runs.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
	}

	public void dispose() {
		disposed = true;
		// Unbinds only if startSetup has run.
		if (connection != null)
			context.unbindService(connection);
	}

	/** Nothing is held between calls: the query leaves no state behind. */
	void flushState() {
	}

	public void queryInventoryAsync(InventoryQueryListener listener) {
		// Starts a new thread on each call, running QueryInventoryTask with this helper, false,
		// null, the listener and a Handler bound to the main looper.
		new Thread(new QueryInventoryTask(this, false, null, listener, new Handler(Looper.getMainLooper()))).start();
	}

	/** The inventory keeps owned purchases only; no item details are queried. */
	public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws InventoryException {
		Inventory inv = new Inventory();
		// A null token asks for the first page. Each reply's continuation token fetches the next
		// page, and the loop ends when a reply has none.
		String token = null;
		try {
			do {
				Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", token);
				// A missing RESPONSE_CODE reads as 0, so such a bundle counts as success.
				int response = getResponseCode(owned);
				if (response != 0)
					throw new InventoryException(response, "Error refreshing inventory (querying owned items).");
				// The two lists are parallel: signature i belongs to purchase data i.
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); i++) {
					Purchase purchase = new Purchase("inapp", data.get(i), signatures.get(i));
					// Purchases that fail verification are dropped without an error. In the test,
					// remove_ads, signed with the matching key, is kept, and pro, whose signature
					// was made over other JSON, is dropped.
					if (verify(purchase))
						inv.skuDetails.put(purchase.getSku(), purchase);
				}
				token = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (token != null);
		} catch (RemoteException e) {
			// Remote failures become code 6, which getResponseDesc names Error, and JSON failures
			// become -1002. Both are thrown to the caller.
			throw new InventoryException(6, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new InventoryException(-1002, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inv;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
		try {
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
			int response = getResponseCode(buy);
			// On a non-zero code no flow starts, and the stored request code and listener stay as
			// any earlier flow left them.
			if (response != 0) {
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
				return;
			}
			// Stored before the activity starts, so the caller's activity must forward its
			// onActivityResult to handleActivityResult for the result to be matched.
			this.requestCode = requestCode;
			purchaseListener = listener;
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// The fill-in intent is empty and the flag mask, flag values and extra flags are all
			// zero, so the buy intent is sent as the service built it.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException | RemoteException e) {
			listener.onPurchaseFinished(new BillingResult(6, "Failed to send intent."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one that arrives with no flow pending, returns
		// false, leaving it for the caller to handle.
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		PurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback runs, so each flow reports exactly once, even if the
		// listener launches another flow.
		purchaseListener = null;
		// A cancelled or empty result becomes code 1, User cancelled.
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onPurchaseFinished(new BillingResult(1, "Purchase not completed."), null);
			return true;
		}
		int response = getResponseCode(data.getExtras());
		String json = data.getStringExtra("INAPP_PURCHASE_DATA");
		// A non-zero service code is passed through. Code 0 with no purchase JSON becomes -1002.
		if (response != 0 || json == null) {
			listener.onPurchaseFinished(new BillingResult(response != 0 ? response : -1002, "Problem purchasing item."), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase("inapp", json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
			if (verify(purchase))
				listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
			else
				listener.onPurchaseFinished(new BillingResult(-1003, "Signature verification failed for sku " + purchase.getSku()), null);
		} catch (JSONException e) {
			listener.onPurchaseFinished(new BillingResult(-1002, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/** A key that does not decode or a signature that does not match refuses the purchase. */
	boolean verify(Purchase purchase) {
		// Verifies the purchase JSON's bytes, exactly as received, against the Base64-decoded
		// signature, using SHA1withRSA and the decoded public key.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			sig.update(purchase.originalJson.getBytes());
			return sig.verify(Base64.decode(purchase.signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	static int getResponseCode(Bundle bundle) {
		// A null bundle or a missing code gives 0. Any stored Number is narrowed with intValue, so
		// Integer and Long codes both read.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}

	public static String getResponseDesc(int code) {
		// Codes 0 to 8 index this list, so getResponseDesc(7) gives 7:Item already owned. -1002
		// and -1003 have their own texts, and any other code, such as 12 or -1, gives the code
		// followed by :Unknown.
		String[] desc = "OK/User cancelled/Unknown/Billing unavailable/Item unavailable/Developer error/Error/Item already owned/Item not owned".split("/");
		if (code == -1002)
			return "-1002:Bad response received";
		if (code == -1003)
			return "-1003:Purchase signature verification failed";
		return code + ":" + (code >= 0 && code < desc.length ? desc[code] : "Unknown");
	}
}
