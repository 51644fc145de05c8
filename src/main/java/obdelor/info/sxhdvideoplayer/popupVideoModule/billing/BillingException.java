/*
 * Checked exception carrying a message for failures in the billing code.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

public class BillingException extends Exception {

    public BillingException(String message)
	{
		super(message);
	}
}
