/*
 * Checks URL strings with java.net.URL; any exception while parsing gives false from isValid or an
 * empty host from getHost.
 */
package com.evvarix.belimoiot.helpers;

import java.net.URL;

/**
 * Uses java.net to check URL validity
 */
public class HelperUrl {
   public static boolean isValid(String spec) {
      try {
         new URL(spec);
         return true;
      }
      catch (Exception e) {
         return false;
      }
   }
   
   public static String getHost(String spec) {
      try {
         URL url = new URL(spec);
         return url.getHost();
      }
      catch (Exception e) {
         return "";
      }
   }
}
