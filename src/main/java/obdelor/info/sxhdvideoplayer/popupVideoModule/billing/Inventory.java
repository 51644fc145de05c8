/*
 * Collects Purchase entries keyed by SKU, plus a separate map of extra values.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	Map<String, Purchase> skuDetails = new HashMap<String, Purchase>();
	Map<String, Object> extras = new HashMap<String, Object>();

	Inventory() {
	}

	public boolean hasSkuDetails(String sku) {
		return skuDetails.containsKey(sku);
	}

	/**
	 * Returns the SKUs of stored purchases whose item type equals itemType, in HashMap iteration
	 * order, which is unspecified.
	 */
	List<String> getSkusForType(final String itemType) {
		final List<String> result = new ArrayList<String>();
		for (final Purchase p : skuDetails.values()) {
			if (p.getItemType().equals(itemType)) {
				result.add(p.getSku());
			}
		}
		return result;
	}
}
