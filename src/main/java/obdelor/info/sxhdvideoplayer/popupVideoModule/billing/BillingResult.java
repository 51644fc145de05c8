/*
 * Pairs a response code with a readable message; code 0 alone counts as success.
 */
package obdelor.info.sxhdvideoplayer.popupVideoModule.billing;

public class BillingResult {
    int code;
    String message;

    public BillingResult(final int response, final String message) {
        code = response;

        // A null or blank message becomes BillingHelper's description of the code; otherwise that
        // description is appended in parentheses.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    public int getResponse() {
        return code;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }

}
