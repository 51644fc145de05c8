/*
 * Queries the owner BillingHelper's inventory, calls flushState on the owner, then posts a
 * ResultNotifier to the given handler so the listener gets the result and inventory on that
 * handler's thread.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

import android.os.Handler;

import java.util.List;

class QueryInventoryTask implements Runnable {

	final BillingHelper owner;
	final boolean moreItems;
	final BillingHelper.InventoryQueryListener listener;
	final List skus;
	final Handler handler;

	QueryInventoryTask(final BillingHelper owner, final boolean queryItemDetails, final List moreSkus,
					final BillingHelper.InventoryQueryListener listener, final Handler handler) {
		this.owner = owner;
		moreItems = queryItemDetails;
		skus = moreSkus;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		BillingResult result = new BillingResult(0, "Inventory refresh successful.");
		Inventory inv = null;
		// An InventoryException is logged and its result delivered in place of the success result.
		try {
			inv = owner.queryInventory(moreItems, skus);
		} catch (final InventoryException ex) {
			ex.printStackTrace();
			result = ex.result;
		}

		owner.flushState();

		// Nothing is posted when the owner is disposed or no listener was given; after a failure
		// the inventory passed on is null.
		if (!owner.disposed && listener != null) {
			handler.post(new ResultNotifier(this, result, inv));
		}
	}
}
