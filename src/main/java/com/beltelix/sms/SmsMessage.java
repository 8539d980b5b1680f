/*
 * Represents an SMS message with sender and recipient addresses, on top of the header, identifier
 * and content fields it inherits, and converts it to and from an XML string. The static marshal
 * and unmarshal methods use a binding factory resolved once at class load. That factory's
 * marshallers call the static binding methods here. Those methods read the child elements in any
 * order, rejecting repeats, and write them back in a fixed order, leaving out nulls. Failures of
 * either conversion surface as IOException.
 */
package com.beltelix.sms;

import com.beltelix.message.HeaderedMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class SmsMessage 
        extends HeaderedMessage
        implements IUnmarshallable, IMarshallable 
{
    
    // Header names used with sms messages
    public static final String HEADER_IN_REPLY_TO               = "In-Reply-To";
    /**
     * Header names for reply linkage, delivery time and original message identity; nothing in this
     * class reads them.
     */
    public static final String HEADER_DELIVERY_DATE             = "Delivery-Date";
    public static final String HEADER_X_ORIG_MESSAGE_ID         = "X-Orig-Message-ID";
    public static final String HEADER_MBV_IN_REPLY_TO           = "MBV-In-Reply-To";
    
    // Format for delivery date
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
    
    static {
        // Dates are formatted and parsed in GMT, so the offset written by the Z pattern letter is
        // +0000 whatever the JVM's default zone is.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    /** Internal JiBX generation stuff */
    final static String DEFAULT_CHARSET = "utf-8";    
    /**
     * Resolved once when the class loads and shared by every marshal and unmarshal call; each call
     * creates its own context from it.
     */
    final static IBindingFactory bindingFactory;
    static {
        try {
            bindingFactory = BindingDirectory.getFactory(SmsMessage.class);
        } catch (JiBXException ex) {
            // A lookup failure becomes an unchecked exception, so the class fails to initialize
            // and SmsMessage cannot be used at all.
            throw new RuntimeException(
                    "Unexpected exception " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()), ex);
        }        
    }
    
    public static String marshal(SmsMessage message) throws IOException {
        try {
            IMarshallingContext mctx = bindingFactory.createMarshallingContext();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The same charset is declared as the document encoding and used to decode the bytes
            // on the next line, so the returned string matches what was written.
            mctx.marshalDocument(message, DEFAULT_CHARSET, null, os);            
            return os.toString(DEFAULT_CHARSET);
        } catch (Throwable ex) {
            // An IOException passes through unchanged; anything else, including JiBXException and
            // runtime errors, is wrapped with the cause kept.
            if(ex instanceof IOException) {
                throw (IOException) ex;
            }
            throw new IOException(
                    "Unexpected exception " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()), ex);
        }
    }

    public static SmsMessage unmarshal(String message) throws IOException {
        try {
            IUnmarshallingContext uctx = bindingFactory.createUnmarshallingContext();
            // A null message throws NullPointerException here, which the catch below turns into an
            // IOException; the bytes are encoded as UTF-8 and the parser is told the same
            // encoding.
            ByteArrayInputStream is = new ByteArrayInputStream(message.getBytes(DEFAULT_CHARSET));
            // The document's root must be an SmsMessage element; otherwise the binding reports an
            // error, which is rethrown as IOException.
            return (SmsMessage) uctx.unmarshalDocument(is, DEFAULT_CHARSET);
        } catch (Throwable ex) {
            if(ex instanceof IOException) {
                throw (IOException) ex;
            }
            throw new IOException(
                    "Unexpected exception " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()), ex);
        }
    }

    /**
     * Mapped to the FromAddress and ToAddress elements; null values are left out when marshalling.
     */
    String fromAddress;
    String toAddress;    

    public SmsMessage() {
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    @Override
    public String toString() {
        // Appends From and To lines to the superclass text; a null address prints as the word
        // null.
        StringBuilder v = new StringBuilder(super.toString());
        v.append("\nFrom: ").append(fromAddress).append("\nTo: ").append(toAddress);
        return v.toString();
    }

    
    /**
     * Returns the given object when there is one, so unmarshalling into an existing message keeps
     * it; otherwise creates an empty one.
     */
    public static SmsMessage JiBX_jibx_binding_newinstance_5_0(com.beltelix.sms.SmsMessage a_, UnmarshallingContext ctx) throws JiBXException {
       return a_ != null ? a_ : new com.beltelix.sms.SmsMessage();
    }
    public static com.beltelix.sms.SmsMessage
       JiBX_jibx_binding_unmarshal_5_0(com.beltelix.sms.SmsMessage a_, UnmarshallingContext ctx) throws JiBXException {
       // The message stays on the context's object stack while its children are parsed and is
       // popped before returning.
       ctx.pushTrackedObject(a_);
       // One flag per child element, in branch order Headers, MessageId, FromAddress, ToAddress,
       // ContentType, ContentData; a second occurrence of any of them throws a duplicate-element
       // error.
       boolean[] flags = new boolean[6];
       // Children may come in any order and each is optional. For example, ToAddress followed by
       // FromAddress sets toAddress and then fromAddress. At the SmsMessage end tag no branch
       // matches, so the loop breaks and the other fields keep their previous values.
       while (true) {
          if (ctx.isAt(null, "Headers")) {
             if (flags[0]) {
                ctx.throwNameException("Duplicate element ", null, "Headers");
             }
             flags[0] = true;
             if (ctx.isAt(null, "Headers")) {
                ctx.parseToStartTag(null, "Headers");
                // The xsi:nil attribute defaults to false when absent; when nil is set, the
                // element is skipped and headers ends up null.
                if (!ctx.attributeBoolean(
                   "http://www.w3.org/2001/XMLSchema-instance", "nil", false)) {
                   ctx.parsePastStartTag(null, "Headers");
                   // Header entries are added to the message's existing list if it has one, then
                   // the list is stored back.
                   java.util.ArrayList coll1 = com.beltelix.sms.JiBX_MungeAdapter.
                      JiBX_jibx_binding_newinstance_1_0(a_.headers, ctx);
                   a_.headers = com.beltelix.sms.JiBX_MungeAdapter.
                      JiBX_jibx_binding_unmarshal_1_0(coll1, ctx);
                   ctx.parsePastCurrentEndTag(null, "Headers");
                   continue;
                }
                else {
                   ctx.skipElement();
                }
             }
             // Reached after a nil Headers element has been skipped; the non-nil path has already
             // continued.
             a_.headers = null;
             continue;
          }
          else if (ctx.isAt(null, "MessageId")) {
             if (flags[1]) {
                ctx.throwNameException("Duplicate element ", null, "MessageId");
             }
             flags[1] = true;
             String val;
             if (ctx.isAt(null, "MessageId")) {
                // A nil MessageId consumes the element and stores null rather than an empty
                // string; otherwise the element's text becomes the value. The address and content
                // branches below follow the same rule.
                if (!ctx.attributeBoolean(
                   "http://www.w3.org/2001/XMLSchema-instance", "nil", false)) {
                   val = ctx.parseElementText(null, "MessageId");
                }
                else {
                   ctx.parsePastEndTag(null, "MessageId");
                   val = null;
                }
             }
             else {
                val = null;
             }
             a_.messageId = val;
             continue;
          }
          else if (ctx.isAt(null, "FromAddress")) {
             if (flags[2]) {
                ctx.throwNameException("Duplicate element ", null, "FromAddress");
             }
             flags[2] = true;
             String val;
             if (ctx.isAt(null, "FromAddress")) {
                if (!ctx.attributeBoolean(
                   "http://www.w3.org/2001/XMLSchema-instance", "nil", false)) {
                   val = ctx.parseElementText(null, "FromAddress");
                }
                else {
                   ctx.parsePastEndTag(null, "FromAddress");
                   val = null;
                }
             }
             else {
                val = null;
             }
             a_.fromAddress = val;
             continue;
          }
          else if (ctx.isAt(null, "ToAddress")) {
             if (flags[3]) {
                ctx.throwNameException("Duplicate element ", null, "ToAddress");
             }
             flags[3] = true;
             String val;
             if (ctx.isAt(null, "ToAddress")) {
                if (!ctx.attributeBoolean(
                   "http://www.w3.org/2001/XMLSchema-instance", "nil", false)) {
                   val = ctx.parseElementText(null, "ToAddress");
                }
                else {
                   ctx.parsePastEndTag(null, "ToAddress");
                   val = null;
                }
             }
             else {
                val = null;
             }
             a_.toAddress = val;
             continue;
          }
          else if (ctx.isAt(null, "ContentType")) {
             if (flags[4]) {
                ctx.throwNameException("Duplicate element ", null, "ContentType");
             }
             flags[4] = true;
             String val;
             if (ctx.isAt(null, "ContentType")) {
                if (!ctx.attributeBoolean(
                   "http://www.w3.org/2001/XMLSchema-instance", "nil", false)) {
                   val = ctx.parseElementText(null, "ContentType");
                }
                else {
                   ctx.parsePastEndTag(null, "ContentType");
                   val = null;
                }
             }
             else {
                val = null;
             }
             a_.contentType = val;
             continue;
          }
          else if (ctx.isAt(null, "ContentData")) {
             if (flags[5]) {
                ctx.throwNameException("Duplicate element ", null, "ContentData");
             }
             flags[5] = true;
             String val;
             if (ctx.isAt(null, "ContentData")) {
                if (!ctx.attributeBoolean(
                   "http://www.w3.org/2001/XMLSchema-instance", "nil", false)) {
                   val = ctx.parseElementText(null, "ContentData");
                }
                else {
                   ctx.parsePastEndTag(null, "ContentData");
                   val = null;
                }
             }
             else {
                val = null;
             }
             // The ContentData element fills the inherited contentText field; the element name and
             // the field name differ.
             a_.contentText = val;
             continue;
          }
          // Any element not listed above, or the parent's end tag, stops the loop without being
          // consumed and is left for the caller.
          break;
       }
       ctx.popObject();
       return a_;
    }
    /**
     * Fills this existing instance by passing it to the unmarshaller registered under the class
     * name, which then parses the SmsMessage element itself.
     */
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
       ctx.getUnmarshaller("com.beltelix.sms.SmsMessage").unmarshal(this, ctx);
    }
    /**
     * Returns the fixed mapping name, the same string used for the marshaller and unmarshaller
     * lookups in this class.
     */
    public String JiBX_getName() {
       return "com.beltelix.sms.SmsMessage";
    }
    public String JiBX_className() {
       return "com.beltelix.sms.SmsMessage";
    }
    public static void
       JiBX_jibx_binding_marshal_5_0(com.beltelix.sms.SmsMessage obj, MarshallingContext ctx)
          throws JiBXException {
       ctx.pushObject(obj);
       MarshallingContext marshalctx = ctx;
       // Each child is written only when its field is non-null, in the fixed order Headers,
       // MessageId, FromAddress, ToAddress, ContentType, ContentData; an empty header list still
       // produces an empty Headers element.
       if (obj.headers != null) {
          java.util.ArrayList coll2 = obj.headers;
          if (coll2 == null) {
             marshalctx.startTagAttributes(0, "Headers").attribute(2,
                "nil", "true").closeStartEmpty();
          }
          else {
             marshalctx.startTag(0, "Headers");
             com.beltelix.sms.JiBX_MungeAdapter.JiBX_jibx_binding_marshal_1_0(
                coll2, marshalctx);
             marshalctx.endTag(0, "Headers");
          }
       }
       if (obj.messageId != null) {
          marshalctx = marshalctx.element(0, "MessageId", obj.messageId);
       }
       if (obj.fromAddress != null) {
          marshalctx = marshalctx.element(0, "FromAddress", obj.fromAddress);
       }
       if (obj.toAddress != null) {
          marshalctx = marshalctx.element(0, "ToAddress", obj.toAddress);
       }
       if (obj.contentType != null) {
          marshalctx = marshalctx.element(0, "ContentType", obj.contentType);
       }
       if (obj.contentText != null) {
          marshalctx.element(0, "ContentData", obj.contentText);
       }
       ctx.popObject();
    }
    /**
     * Looks up the marshaller registered under the class name and writes this message, SmsMessage
     * tags included.
     */
    public void marshal(IMarshallingContext ctx) throws JiBXException {
       ctx.getMarshaller("com.beltelix.sms.SmsMessage").marshal(this, ctx);
    }
    /**
     * Names the binding factory between bar separators; BindingDirectory.getFactory reads this
     * constant in the static initializer above.
     */
    public static final String JiBX_bindingList =
       "|com.beltelix.sms.JiBX_jibx_bindingFactory|";
}
