import com.beltelix.cache.LocalMemoryCache;
import com.beltelix.data.GuidGenerator;
import com.beltelix.sms.SmsMessage;

/**
 * A caller's use of the library: an SMS message with headers to XML and back,
 * kept for a while in the local cache under an id from GuidGenerator.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		GuidGenerator ids = new GuidGenerator();
		ids.setIdTypeName("sms");

		SmsMessage sms = new SmsMessage();
		sms.setMessageId(ids.generateId());
		sms.setFromAddress("+15550100");
		sms.setToAddress("+15550199");
		sms.setContentType("text/plain");
		sms.setContentText("Meeting moved to 10:30 & room B");
		sms.appendHeader(SmsMessage.HEADER_DELIVERY_DATE, SmsMessage.DATE_FORMAT.format(new java.util.Date()));
		sms.appendHeader(SmsMessage.HEADER_IN_REPLY_TO, ids.generateId());

		String xml = SmsMessage.marshal(sms);
		System.out.println("XML: " + xml);

		LocalMemoryCache cache = new LocalMemoryCache();
		cache.initialize();
		cache.setObject(sms.getMessageId(), xml, 60 * 1000);
		SmsMessage back = SmsMessage.unmarshal((String) cache.getObject(sms.getMessageId()));
		System.out.println("Cached bytes: " + cache.getCurrentCacheSize());
		System.out.println("Read back: " + back);
		cache.terminate();
	}
}
