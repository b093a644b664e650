/*
 * Pairs a store response code with a message. isSuccess is true only for 0; BillingService uses
 * negative codes for local failures.
 */
package com.renvezo.radiobox.billing;

/**
 * The outcome of a store operation: the store's response code (0 is success) and a message.
 */
public class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
