package com.evvarix.belimoiot.helpers;

import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;

/**
 * Helper class to create in Niagara 4 enumeration facts from values and descriptions in evvarixIoT facets
 */
public class HelperEnumeration {
   
   /**
    * Parse enumeration into Niagara 4 facets
    */
   public static BFacets createEnumerationFacets(String enumerationValues, String enumerationDescription) {
      log.finest("createEnumerationFacets Start");
      
      // Stays null when parsing or facet creation throws, so callers get null rather than an
      // exception.
      BFacets c = null;
      try {
         String[] values = TextUtil.split(enumerationValues, '|');
         int numValues = values.length;

         log.finest("createEnumerationFacets numValues=" + numValues);
         
         String[] tags = parseTagsEnumeration(enumerationDescription);
         // Cap at the shorter list so tags[idx] stays in range; values without a tag and tags
         // without a value are dropped.
         numValues = tags.length < numValues ? tags.length : numValues;
         
         int[] enmValues = new int[numValues];
         String[] enmTags = new String[numValues];
         for (int idx=0; idx < numValues; idx++) {
            // Ordinals start at 1, so the tag read from marker "0:" gets ordinal 1.
            enmValues[idx] = idx+1;
            enmTags[idx] = tags[idx];

            log.finest("createEnumerationFacets idx=" + idx + " ordinal=" + enmValues[idx]+ " tags=" + enmTags[idx]);

         }
         
         c = BFacets.makeEnum(BEnumRange.make(enmValues,enmTags));
      }
      catch (Exception ex) {
         log.severe("createEnumerationFacets Exception: " + ex.getMessage() + " values=" + enumerationValues + " desc=" + enumerationDescription);
      }
      
      return c;
   }
   

   /**
    * Enrich enumeration with descriptions for display
    */
   public static String adaptEnumeration(String enumerationValues, String enumerationDescription) {
      // Unlike createEnumerationFacets, exceptions reach the caller here. The values only set the
      // count; only the tags are returned, joined with '|'.
      String[] values = TextUtil.split(enumerationValues, '|');
      int numValues = values.length;

      String[] tags = parseTagsEnumeration(enumerationDescription);
      numValues = tags.length < numValues ? tags.length : numValues;
      
      String[] enmTags = new String[numValues];
      for (int idx=0; idx < numValues; idx++) {
         enmTags[idx] = tags[idx];
      }
      
      return TextUtil.join(enmTags, '|');
   }
   
   
   /** 
    * Utility to parse enumeration description into element tokens
    */
   private static String[] parseTagsEnumeration(String enumerationDescription) {
      // Scans for the markers "0:", "1:", ... in order and keeps the text after each as a tag.
      // Example: " 0:Off 1:On" gives ["Off", "On"]. The loop ends at the first marker not found,
      // or found at index 0.
      Array<String> tags = new Array<String>(String.class);
      
      int enmValue = 0;
      int idxStart = -1;
      int idxEnd = -1;
      int offset = 0;
      // A null description throws here.
      StringBuffer local = new StringBuffer(enumerationDescription);
      String newElement;
      
      log.fine("parseTagsEnumeration desc=" + enumerationDescription);
      
      while ((idxStart = TextUtil.indexOf(local, Integer.toString(enmValue) + ":",offset)) > 0) {
         newElement = "";
         
         idxEnd = TextUtil.indexOf(local, Integer.toString(enmValue + 1) + ":",offset);

         if (idxEnd > idxStart) {
            // Skips the marker ("0:" or "10:") and the one character just before the next marker;
            // trimRight below removes any further trailing spaces.
            newElement = local.substring(idxStart + Integer.toString(enmValue).length() + 1,idxEnd - 1);
         }
         else {
            newElement = local.substring(idxStart + Integer.toString(enmValue).length() + 1);
         }

         // Escape the tag; a tag starting with a digit gets a "0" suffix
         newElement = SlotPath.escape(TextUtil.trimRight(newElement));
         if (HelperCommon.isNumeric(newElement.substring(0,1))) {
            newElement += "0";
         }

         // Make sure tags are unique, otherwise exception and no view
         while (tags.contains(newElement))
            newElement += "0";

         log.fine("parseTagsEnumeration element=" + newElement);

         tags.add(newElement);
         // The next search starts at this marker, so the following marker is looked up after it.
         offset = idxStart;
         enmValue++;
      }
      
      // The cast holds because the Array was created with String.class.
      return (String[])tags.array();
   }
   
   private static final Logger log = Logger.getLogger(HelperCommon.MainLoggerName() + ".helperenumeration");

}
