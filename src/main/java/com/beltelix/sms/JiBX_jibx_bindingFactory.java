package com.beltelix.sms;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

public class JiBX_jibx_bindingFactory extends BindingFactoryBase implements IBindingFactory {
   private static IBindingFactory m_inst;
   private JiBX_jibx_bindingFactory() {
      super("jibx_binding", 0, 0, getClassList(), "com.beltelix.sms.SmsMessage",
         "com.beltelix.sms.JiBX_jibx_bindingSmsMessage_access",
         "com.beltelix.sms.JiBX_jibx_bindingSmsMessage_access", new String[]
         {"", "http://www.w3.org/XML/1998/namespace",
         "http://www.w3.org/2001/XMLSchema-instance"}, new String[]
         {"", "xml", "xsi"}, "SmsMessage", "\u0001", null, "", "", "", "", "",
         new String[] {});
   }
   public int getCompilerVersion() {
      return 196608;
   }
   public String getCompilerDistribution() {
      return "jibx_1_2_1";
   }
   public int getTypeIndex(String name) {
      return -1;
   }
   public static IBindingFactory getInstance() {
      if (m_inst == null) {
         m_inst = new JiBX_jibx_bindingFactory();
      }
      return m_inst;
   }
   private static String getClassList() {
      return
         "com.beltelix.message.HeaderedMessage$HeaderEntry|..sms.JiBX_MungeAdapter|...JiBX_jibx_bindingFactory|...JiBX_jibx_bindingSmsMessage_access|...JiBX_jibx_bindingSmsMessage_access1|...SmsMessage";
   }
}
