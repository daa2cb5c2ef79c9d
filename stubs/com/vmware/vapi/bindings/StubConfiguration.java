// Stand-in for the vAPI bindings: a stub's configuration.
package com.vmware.vapi.bindings;

import com.vmware.vapi.core.ExecutionContext;

/**
 * The security context a stub calls with.
 */
public class StubConfiguration {

   private final ExecutionContext.SecurityContext _securityContext;

   public StubConfiguration(ExecutionContext.SecurityContext securityContext) {
      _securityContext = securityContext;
   }

   public ExecutionContext.SecurityContext getSecurityContext() {
      return _securityContext;
   }
}
