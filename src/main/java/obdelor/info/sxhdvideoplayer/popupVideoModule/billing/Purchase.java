/*
 * Parses the JSON once, in the constructor, and takes productId as the sku. A missing productId
 * gives an empty string, and malformed JSON throws JSONException. The raw text is kept unchanged
 * so the signature check covers exactly what was signed.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it; the original JSON and its signature are kept
 * for checking.
 */
public class Purchase {

	final String itemType;
	final String sku;
	final String originalJson;
	final String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		originalJson = jsonPurchaseInfo;
		this.signature = signature;
		sku = new JSONObject(jsonPurchaseInfo).optString("productId");
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}
}
