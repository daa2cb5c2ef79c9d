// Stand-in for the host platform's string utilities.
package com.vmware.vise.util;

/**
 * String helpers.
 */
public final class StringUtil {

   private StringUtil() {
   }

   /**
    * "true" or "false" in any case, around blanks; anything else, null included, gives the default.
    */
   public static boolean parseBoolean(String value, boolean defaultValue) {
      if (value != null && value.trim().equalsIgnoreCase("true")) {
         return true;
      }
      if (value != null && value.trim().equalsIgnoreCase("false")) {
         return false;
      }
      return defaultValue;
   }
}
