// Stand-in for the host platform's environment: the app-data folder comes from a setting.
package com.vmware.vise.util.common;

/**
 * The host client's folders.
 */
public final class Environment {

   /**
    * System property naming the client's app-data folder; the working folder when unset.
    */
   public static final String CLIENT_APP_DATA_FOLDER = "client.appDataFolder";

   private Environment() {
   }

   public static String clientAppDataFolder() {
      return System.getProperty(CLIENT_APP_DATA_FOLDER, ".");
   }
}
