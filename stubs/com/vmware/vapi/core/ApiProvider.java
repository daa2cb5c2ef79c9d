// Stand-in for the vAPI runtime: a provider that carries out operations of its services.
package com.vmware.vapi.core;

/**
 * Carries out an operation of one of its services for the caller's security context.
 */
public interface ApiProvider {

   Object invoke(String serviceId, String operationId, ExecutionContext.SecurityContext securityContext);
}
