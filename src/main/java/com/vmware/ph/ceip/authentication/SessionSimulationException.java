/*
 * Checked exception carrying a message, a cause, or both; it adds no state of its own beyond what
 * Exception already holds.
 */
package com.vmware.ph.ceip.authentication;

public class SessionSimulationException extends Exception {
   private static final long serialVersionUID = 1L;

   public SessionSimulationException(String message) {
      super(message);
   }

   public SessionSimulationException(String message, Throwable cause) {
      super(message, cause);
   }

   public SessionSimulationException(Throwable cause) {
      super(cause);
   }
}
