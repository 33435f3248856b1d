/*
 * Shared static helpers for the driver: the base logger name and an integer-parse check.
 */
package com.evvarix.belimoiot.helpers;

/**
 * Common functionality
 */
public class HelperCommon {
   public static String MainLoggerName() {
      return "EvvarixIoT";
   }
   
   /**
    * True only when Integer.parseInt succeeds, so null, "", "1.5" and out-of-int-range digits all
    * give false.
    */
   public static boolean isNumeric(String str) {
      try {
        Integer.parseInt(str);
      }
      catch (NumberFormatException e) {
        return false;
      }
      return true;
    }
   
   
   public static final String facesUnitialized = "initialized";
}
