// Stand-in for the SSO token management library's domain helper.
package com.vmware.sso.tokenmgmt;

/**
 * SSO domain helpers.
 */
public final class SsoDomainHelper {

   private SsoDomainHelper() {
   }

   public static SsoDomain getLocal() {
      return SsoDomain.getLocal();
   }
}
