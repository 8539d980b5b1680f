/*
 * Checked exception with no fields or declared constructors, so instances carry no message.
 */
package com.beltelix.message;

public class MessageException extends Exception {
}
