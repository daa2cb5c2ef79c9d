// Stand-in for the host platform's SSO utilities.
package com.vmware.vise.vim.security.sso;

import com.vmware.sso.tokenmgmt.SsoDomain;

/**
 * SSO helpers.
 */
public final class SsoUtil {

   private SsoUtil() {
   }

   /**
    * @throws IllegalStateException
    *            when no server serves the domain.
    */
   public static SsoServerInfo getSsoServerInfo(SsoServerInfo[] serverInfos, SsoDomain ssoDomain) {
      for (SsoServerInfo serverInfo : serverInfos) {
         if (ssoDomain.equals(serverInfo.getSsoDomain())) {
            return serverInfo;
         }
      }
      throw new IllegalStateException("No SSO server known for domain " + ssoDomain);
   }
}
