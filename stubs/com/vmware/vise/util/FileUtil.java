// Stand-in for the host platform's file utilities.
package com.vmware.vise.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * File helpers.
 */
public final class FileUtil {

   private FileUtil() {
   }

   public static Properties loadProperties(String filePath) throws IOException {
      Properties properties = new Properties();
      try (InputStream in = new FileInputStream(filePath)) {
         properties.load(in);
      }
      return properties;
   }
}
