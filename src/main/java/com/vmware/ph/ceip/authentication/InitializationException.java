package com.vmware.ph.ceip.authentication;

/**
 * Unchecked, so failures while setting up keystores, properties or STS certificates propagate
 * without throws clauses.
 */
public class InitializationException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public InitializationException(String message) {
      super(message);
   }

   public InitializationException(String message, Throwable cause) {
      super(message, cause);
   }
}
