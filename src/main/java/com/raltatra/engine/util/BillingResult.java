/*
 * Carries one billing outcome from BillingHelper to its listeners. Success means exactly response
 * 0, so every other code, from the store or local, is a failure, and toString appends the code to
 * the message.
 */
package com.raltatra.engine.util;

/**
 * The outcome of a billing operation: the store's response code (or one of BillingHelper's own,
 * below zero) and a message.
 */
public class BillingResult
{
    private final int response;
    private final String message;

    BillingResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess()
    {
        return response == BillingHelper.RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return message + " (response: " + response + ")";
    }
}
