package com.beltelix.sms;

/**
 * Interface for the classes that send messages.
 */
public interface SmsSender {

    /**
     * Failures must be reported as the checked SmsException.
     */
    public void send(SmsMessage message) throws SmsException;
}
