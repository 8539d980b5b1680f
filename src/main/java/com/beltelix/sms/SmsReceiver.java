package com.beltelix.sms;

/**
 * Interface for the classes that receive messages.
 */
public interface SmsReceiver {

    /**
     * Failures are reported as the checked SmsException.
     */
    public SmsMessage receive() throws SmsException;

    public SmsMessage receive(long timeout) throws SmsException;
}
