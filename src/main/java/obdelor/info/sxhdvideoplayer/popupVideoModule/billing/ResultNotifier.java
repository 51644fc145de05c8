/*
 * Runnable posted by QueryInventoryTask that hands the result and inventory to the task's listener
 * when the handler runs it.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

class ResultNotifier implements Runnable {

	final BillingResult result;
	final Inventory inventory;
	final QueryInventoryTask owner;

	ResultNotifier(final QueryInventoryTask owner, final BillingResult result, final Inventory inventory) {
		this.owner = owner;
		this.result = result;
		this.inventory = inventory;
	}

	@Override
	public void run() {
		owner.listener.onQueryInventoryFinished(result, inventory);
	}
}
