/*
 * Checks header handling in HeaderedMessage, and ids and keyed indices in Message, against the
 * values each test sets. Header names are expected to be trimmed and refused when null or blank. A
 * lookup by name is expected to give the last value, or null when no header has that name.
 */
package com.beltelix.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class HeaderedMessageTest {

	@Test
	public void headersAreAppendedSetReadAndRemoved() {
		HeaderedMessage message = new HeaderedMessage();
		message.appendHeader(" Via ", "a");
		message.appendHeader("Via", "b");
		message.setHeader("Subject", "hello");
		message.setHeader("Via", "c");

		// Trace: a and b are appended, Subject is added, then setHeader("Via", "c") replaces b,
		// the later Via, in its place, giving Via:a, Via:c, Subject:hello; the single-value lookup
		// then gives c.
		assertEquals(Arrays.asList("a", "c"), message.getHeaderValues("Via"));
		assertEquals("c", message.getHeaderValue("Via"));
		assertEquals("hello", message.getHeaderValue("Subject"));
		assertNull(message.getHeaderValue("Missing"));

		// Removing index 0 drops Via:a and shifts the rest down, leaving Via:c at 0 and Subject at
		// 1.
		message.removeHeader(0);
		assertEquals(2, message.getHeaderCount());
		assertEquals("c", message.getHeaderValue(0));
		assertEquals("Subject", message.getHeaderName(1));
	}

	@Test
	public void emptyOrNullNamesAreRefused() {
		HeaderedMessage message = new HeaderedMessage();
		// A null or blank name must throw IllegalArgumentException and leave no header behind.
		for (String name : new String[] {null, "  "}) {
			try {
				message.setHeader(name, "v");
				fail("header name '" + name + "' accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
		assertEquals(0, message.getHeaderCount());
	}

	@Test
	public void messageIdIsContentIdAndContentIsIndexed() {
		Message message = new Message();
		message.setMessageId("m-1");
		// messageId and contentId are one value, settable and readable under either name.
		assertEquals("m-1", message.getContentId());
		message.setContentId("m-2");
		assertEquals("m-2", message.getMessageId());

		message.setIndexedValue("user", "alice", "inbox");
		message.setIndexedValue("user", "bob", "outbox");
		// A second setIndexedValue under the key "user" replaces the first, keeping one entry with
		// the latest key value and content target.
		assertEquals(1, message.getKeyedIndices().size());
		assertEquals("bob", message.getKeyedIndices().get("user").getKeyValue());
		assertEquals("outbox", message.getKeyedIndices().get("user").getContentTarget());
	}
}
