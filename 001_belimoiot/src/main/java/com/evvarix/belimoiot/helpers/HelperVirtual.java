/*
 * Stores a component's summary-flagged properties in a flat, SlotPath-escaped string of
 * "name;value;" pairs, reads one value back out of that string by name, and tells each virtual
 * property of a virtual object that it is subscribed. buildPropertiesInfo writes the string and
 * getValueByName parses it, so both depend on the same separator and empty-value constants.
 */
package com.evvarix.belimoiot.helpers;

import com.evvarix.belimoiot.virtual.BEvvarixIoTVirtualProperty;
import com.evvarix.belimoiot.virtual.BIEvvarixIoTVirtualObject;

import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;

/**
 * Common functionality for EvvarixIoT virtual objects
 */
public class HelperVirtual {
   
   /**
    * Builds a "name;value;" list of the properties whose default flags contain Flags.SUMMARY
    */
   public static String buildPropertiesInfo(BComplex bv) {
      Property properties[] = bv.getPropertiesArray();
      StringBuilder b = new StringBuilder();  
      Property p;
      
      for (int idx=0; idx < properties.length; idx++) {
         p = properties[idx];
         // Uses the slot's default flags, so the SUMMARY flag has to be declared on the property
         // and is not read from the instance.
         if ((p.getDefaultFlags() & Flags.SUMMARY) != 0) {
            b.append(getNormalizedFieldValue(p.getName())).append(HelperVirtual.propertyInfoFieldSeparator);
            b.append(getNormalizedFieldValue(bv.get(p.getName()).toString())).append(HelperVirtual.propertyInfoFieldSeparator);
         }
      }
      
      return b.toString();
   }
   
   /**
    * A null or empty value becomes #EMPTY#, because StringTokenizer drops empty tokens and a
    * missing value would shift every later name/value pair. Escaping turns characters such as ";"
    * into escape sequences, so they cannot split a field.
    */
   private static String getNormalizedFieldValue(String value) {
      if (value == null || value.length() == 0) {
         value = HelperVirtual.fieldEmptyValue;
      }
      return SlotPath.escape(value);
   }

   /**
    * Example: with "a;1;b;2;" and name "b" the result is "2". If no token matches, the result is
    * "". A value stored empty comes back as "#EMPTY#", because it is unescaped but not mapped back
    * to an empty string.
    */
   public static String getValueByName(String propertiesInfo, String name) {
      StringTokenizer st = new StringTokenizer(propertiesInfo, HelperVirtual.propertyInfoFieldSeparator);
      String pname;
      if (st.countTokens() > 0) {
         while(st.hasMoreTokens()) {
            pname = SlotPath.unescape(st.nextToken());
            if (pname.equals(name)) {
               return SlotPath.unescape(st.nextToken());
            }
         }
      }
            
      return "";
   }

   /** 
    * Notifies every virtual property of the target that it is subscribed
    */
   public static void subscribeProperties(BIEvvarixIoTVirtualObject target) {
      SlotCursor<Property> scp = target.getProperties();
      BEvvarixIoTVirtualProperty vp;
      
      // Only BEvvarixIoTVirtualProperty slots are visited; other properties are skipped.
      while (scp.next(BEvvarixIoTVirtualProperty.class)) {
         vp = (BEvvarixIoTVirtualProperty)scp.get();
         log.fine("subscribeProperties vp=" + vp.getName());
         vp.subscribed();
      }
   }
   
   
   public static final String slotNamePointId = "pointId";
   /**
    * These values are shared by buildPropertiesInfo and getValueByName, so changing either one
    * makes strings that were already built unreadable.
    */
   public static final String fieldEmptyValue = "#EMPTY#";
   public static final String propertyInfoFieldSeparator = ";";
   
   private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".helpervirtual");
}
