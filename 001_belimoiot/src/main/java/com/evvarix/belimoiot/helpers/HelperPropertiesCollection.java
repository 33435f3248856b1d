/*
 * Collects name/value pairs in a LinkedHashMap and joins them in insertion order as name=value
 * pairs separated by "&", for example a=1&b=2. Adding a name again replaces its value but keeps
 * its first position.
 */
package com.evvarix.belimoiot.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * Creates a string of properties to send
 */
public class HelperPropertiesCollection {
   LinkedHashMap<String,String> properties = new LinkedHashMap<String,String>();
   
   public void add(String name,String value){
      // A null value throws NullPointerException here; a value equal to the one already stored
      // leaves the map untouched.
      if (!value.equals(properties.get(name))) {
         properties.put(name, value);
      }
   }

   public void addEncoded(String name,String value) throws UnsupportedEncodingException{
      if (!value.equals(properties.get(name))) {
         properties.put(name, URLEncoder.encode(value,"UTF-8"));
      }
   }
   
   public String toLineString() {
      StringBuilder sb = new StringBuilder();
      Object[] keys = properties.keySet().toArray();
      String key;
      String value;
      
      for (int idx=0; idx < keys.length; idx++) {
         if (idx > 0) {
            sb.append("&");
         }
         
         key = (String) keys[idx];
         value = properties.get(key);
         // Neither key nor value is encoded here; only addEncoded stores URL-encoded values.
         sb.append(key).append("=").append(value);
      }
      
      return sb.toString();
   }
}
