// Stand-in for the vAPI standard errors: InternalServerError.
package com.vmware.vapi.std.errors;

/**
 * The standard InternalServerError error.
 */
public class InternalServerError extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public InternalServerError(String message) {
      super(message);
   }
}
