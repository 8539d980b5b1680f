/*
 * Unmarshaller and marshaller for the SmsMessage root element. Unmarshal consumes the SmsMessage
 * start tag, lets SmsMessage fill in the children, then consumes the end tag. Marshal writes the
 * start tag declaring the xsi namespace, then the children, then the end tag.
 */
package com.beltelix.sms;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_jibx_bindingSmsMessage_access
   implements IUnmarshaller,IMarshaller {
   public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
      return ctx.isAt(null, "SmsMessage");
   }
   public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws
      JiBXException {
      com.beltelix.sms.SmsMessage obj1;
      UnmarshallingContext ctx = (UnmarshallingContext)ictx;
      // A caller-supplied object is filled in place, which is how
      // SmsMessage.unmarshal(IUnmarshallingContext) loads data into itself; with null a new
      // message is created.
      if (obj == null) {
         obj1 = com.beltelix.sms.SmsMessage.
            JiBX_jibx_binding_newinstance_5_0(null, ctx);
      }
      else {
         obj1 = (com.beltelix.sms.SmsMessage)obj;
      }
      ctx.parsePastStartTag(null, "SmsMessage");
      obj1 = com.beltelix.sms.SmsMessage.JiBX_jibx_binding_unmarshal_5_0(obj1,
         ctx);
      ctx.parsePastCurrentEndTag(null, "SmsMessage");
      return obj1;
   }
   public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
      MarshallingContext ctx = (MarshallingContext)ictx;
      com.beltelix.sms.SmsMessage obj1 = (com.beltelix.sms.SmsMessage)obj;
      ctx.startTagNamespaces(0, "SmsMessage", new int[] {2}, new java.lang.String[]
         {"xsi"}).closeStartContent();
      com.beltelix.sms.SmsMessage.JiBX_jibx_binding_marshal_5_0(obj1, ctx);
      ctx.endTag(0, "SmsMessage");
   }
   /**
    * Reports true only for the exact SmsMessage class name, so no other mapping counts as an
    * extension.
    */
   public final boolean isExtension(String mapping) {
      if (!mapping.equals("com.beltelix.sms.SmsMessage")) {
         return false;
      }
      return true;
   }
}
