/*
 * A content item whose message ID mirrors the inherited content ID; overriding setContentId keeps
 * both fields equal whichever setter is called.
 */
package com.beltelix.message;

import com.beltelix.content.IndexedContent;

public class Message extends IndexedContent {
	protected String messageId;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		setContentId(messageId);
	}
	
	@Override
	public void setContentId(String messageId) {
		super.setContentId(messageId);
		this.messageId = messageId;
	}
}
