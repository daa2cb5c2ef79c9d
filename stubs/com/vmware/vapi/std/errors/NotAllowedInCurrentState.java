// Stand-in for the vAPI standard errors: NotAllowedInCurrentState.
package com.vmware.vapi.std.errors;

/**
 * The standard NotAllowedInCurrentState error.
 */
public class NotAllowedInCurrentState extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public NotAllowedInCurrentState(String message) {
      super(message);
   }
}
