/*
 * Converts a list of header entries to and from XML, one Header element per entry, for
 * SmsMessage's Headers element. Unmarshal reads entries into the list supplied by the newinstance
 * method and hands each entry's content to HeaderEntry. Marshal writes the entries back in list
 * order. Both push the list onto the context's object stack before their work and pop it
 * afterwards.
 */
package com.beltelix.sms;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public abstract class JiBX_MungeAdapter {
   public static java.util.ArrayList
      JiBX_jibx_binding_newinstance_1_0(java.util.ArrayList a_, UnmarshallingContext ctx) throws JiBXException {
      // Reuses the message's existing list so new entries are appended to it; a fresh list is
      // created only when there is none.
      return a_ == null ? new java.util.ArrayList() : a_;
   }
   public static java.util.ArrayList
      JiBX_jibx_binding_unmarshal_1_0(java.util.ArrayList a_, UnmarshallingContext ctx) throws JiBXException {
      ctx.pushTrackedObject(a_);
      while (ctx.isAt(null, "Header")) {
         ctx.parsePastStartTag(null, "Header");
         com.beltelix.message.HeaderedMessage.HeaderEntry entry = com.beltelix.message.
            HeaderedMessage.HeaderEntry.JiBX_jibx_binding_newinstance_1_0(
            null, ctx);
         entry = com.beltelix.message.HeaderedMessage.HeaderEntry.
            JiBX_jibx_binding_unmarshal_1_0(entry, ctx);
         ctx.parsePastCurrentEndTag(null, "Header");
         a_.add(entry);
      }
      ctx.popObject();
      return a_;
   }
   public static void
      JiBX_jibx_binding_marshal_1_0(java.util.ArrayList val, MarshallingContext ctx)
         throws JiBXException {
      ctx.pushObject(val);
      for (int i = 0, j = val.size(); i < j; ++i) {
         com.beltelix.message.HeaderedMessage.HeaderEntry entry =
            (com.beltelix.message.HeaderedMessage.HeaderEntry)val.get(i);
         ctx.startTagNamespaces(0, "Header", new int[] {2}, new java.lang.String[]
            {"xsi"}).closeStartContent();
         com.beltelix.message.HeaderedMessage.HeaderEntry.JiBX_jibx_binding_marshal_1_0(
            entry, ctx);
              ctx.endTag(0, "Header");
      }
      ctx.popObject();
   }
}
