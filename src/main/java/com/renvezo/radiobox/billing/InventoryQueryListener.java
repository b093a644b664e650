package com.renvezo.radiobox.billing;

/**
 * Interface that must be implemented in order to receive inventory query results
 */
public interface InventoryQueryListener {
	
	/**
	 * Invoked when the inventory query is done
	 * @param result operation result
	 * @param inventory the inventory, or <code>null</code> if the query failed
	 */
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
