// Stand-in for the vAPI standard errors: AlreadyInDesiredState.
package com.vmware.vapi.std.errors;

/**
 * The standard AlreadyInDesiredState error.
 */
public class AlreadyInDesiredState extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public AlreadyInDesiredState(String message) {
      super(message);
   }
}
