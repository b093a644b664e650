/*
 * Checked exception that carries only a message, for billing failures.
 */
package com.renvezo.radiobox.billing;

@SuppressWarnings("serial")
public class BillingException extends Exception{

	public BillingException(String message) {
		super(message);
	}

}
