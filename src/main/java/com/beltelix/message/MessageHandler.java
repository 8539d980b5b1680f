/*
 * Declares one operation that handles a Message, reporting failure as MessageException.
 */
package com.beltelix.message;

public interface MessageHandler {
	void handle(Message message) throws MessageException;
}
