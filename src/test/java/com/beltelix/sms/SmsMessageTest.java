/*
 * Round-trips an SmsMessage through marshal and unmarshal and expects every field back, with both
 * values of the HEADER_IN_REPLY_TO header in their order. XML that is not well formed, here an
 * unclosed MessageId, is expected to come out as an IOException.
 */
package com.beltelix.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class SmsMessageTest {

	@Test
	public void marshalsToXmlAndBack() throws IOException {
		SmsMessage sms = new SmsMessage();
		sms.setMessageId("id-7");
		sms.setFromAddress("+100");
		sms.setToAddress("+200");
		sms.setContentType("text/plain");
		// & and < are special in XML, so this text only comes back unchanged if it is escaped on
		// the way out and unescaped on the way in.
		sms.setContentText("a & b < c");
		sms.appendHeader(SmsMessage.HEADER_IN_REPLY_TO, "id-1");
		sms.appendHeader(SmsMessage.HEADER_IN_REPLY_TO, "id-2");

		String xml = SmsMessage.marshal(sms);
		SmsMessage back = SmsMessage.unmarshal(xml);

		assertEquals("id-7", back.getMessageId());
		assertEquals("+100", back.getFromAddress());
		assertEquals("+200", back.getToAddress());
		assertEquals("text/plain", back.getContentType());
		assertEquals("a & b < c", back.getContentText());
		assertEquals(Arrays.asList("id-1", "id-2"), back.getHeaderValues(SmsMessage.HEADER_IN_REPLY_TO));
	}

	@Test
	public void badXmlGivesIOException() {
		try {
			SmsMessage.unmarshal("<SmsMessage><MessageId>x</SmsMessage>");
			fail("malformed XML accepted");
		} catch (IOException expected) {
		}
	}
}
