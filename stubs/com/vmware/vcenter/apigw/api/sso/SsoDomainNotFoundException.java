// Stand-in for the API gateway's unknown SSO domain failure.
package com.vmware.vcenter.apigw.api.sso;

/**
 * No token or server is known for an SSO domain.
 */
public class SsoDomainNotFoundException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public SsoDomainNotFoundException(String message) {
      super(message);
   }
}
