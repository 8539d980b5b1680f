/*
 * Declares one operation that dispatches a Message, reporting failure as MessageException.
 */
package com.beltelix.message;

public interface MessageDispatcher {
	public void dispatch(Message message) throws MessageException;
}
