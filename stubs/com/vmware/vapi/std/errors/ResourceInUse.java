// Stand-in for the vAPI standard errors: ResourceInUse.
package com.vmware.vapi.std.errors;

/**
 * The standard ResourceInUse error.
 */
public class ResourceInUse extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public ResourceInUse(String message) {
      super(message);
   }
}
