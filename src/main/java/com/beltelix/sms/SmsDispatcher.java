/*
 * Dispatches one SMS message and reports any failure as SmsException.
 */
package com.beltelix.sms;

public interface SmsDispatcher {
    public void dispatch(SmsMessage message) throws SmsException;
}
