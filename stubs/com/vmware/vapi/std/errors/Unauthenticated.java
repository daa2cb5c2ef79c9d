// Stand-in for the vAPI standard errors: Unauthenticated.
package com.vmware.vapi.std.errors;

/**
 * The standard Unauthenticated error.
 */
public class Unauthenticated extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public Unauthenticated(String message) {
      super(message);
   }
}
