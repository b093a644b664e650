/*
 * Exception that carries a BillingResult, whose message becomes the exception message, with an
 * optional cause.
 */
package com.renvezo.radiobox.billing;

@SuppressWarnings("serial")
public class BillingResultException extends Exception{
    /**
     * Read by QueryInventoryTask to report the failure in place of an inventory.
     */
    BillingResult result;

    public BillingResultException(int response, String message) {
        this(new BillingResult(response, message), null);
    }

    public BillingResultException(int response, String message, Exception e) {
        this(new BillingResult(response, message), e);
    }

    public BillingResultException(BillingResult result, Exception e) {
        super(result.message, e);
        this.result = result;
    }

}
