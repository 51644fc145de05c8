/*
 * Checked exception wrapping a BillingResult; each constructor funnels into the last, which uses
 * the result's message as the exception message and keeps the result for callers.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

public class InventoryException extends Exception 
{

	BillingResult result;

	public InventoryException(int response, String message) 
	{
		this(new BillingResult(response, message));
	}
	
	public InventoryException(int response, String message, Exception e) 
	{
		this(new BillingResult(response, message), e);
	}
	
	public InventoryException(BillingResult r) 
	{
		this(r, null);
	}
	
	public InventoryException(BillingResult r, Exception cause) 
	{
		super(r.getMessage(), cause);
		result = r;
	}
}
