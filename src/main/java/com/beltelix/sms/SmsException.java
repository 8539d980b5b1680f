/*
 * Checked exception declaring no constructors, so no message can be passed in.
 */
package com.beltelix.sms;

public class SmsException extends Exception {
}
