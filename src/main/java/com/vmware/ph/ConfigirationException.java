/*
 * Unchecked exception for configuration failures, carrying a message and optionally the underlying
 * cause.
 */
package com.vmware.ph;

public class ConfigirationException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public ConfigirationException(String message, Throwable cause) {
      super(message, cause);
   }

   public ConfigirationException(String message) {
      super(message);
   }
}
