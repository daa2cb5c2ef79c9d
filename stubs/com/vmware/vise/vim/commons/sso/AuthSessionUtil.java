// Stand-in for the host platform's SSO session utilities: keeps the SSO token and its key in the session.
package com.vmware.vise.vim.commons.sso;

import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.vcenter.apigw.api.sso.SsoDomainNotFoundException;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vise.util.session.SessionUtil;

import java.security.PrivateKey;

import javax.servlet.http.HttpSession;

/**
 * Stores the SSO token of each domain and the token's private key in a session.
 */
public final class AuthSessionUtil {

   private static final String SSO_TOKEN_PREFIX = "SSO_TOKEN.";
   private static final String SSO_TOKEN_PRIVATE_KEY = "SSO_TOKEN_PRIVATE_KEY";

   private AuthSessionUtil() {
   }

   public static void setSsoToken(SsoDomain ssoDomain, SsoDomain issuerSsoDomain, SamlToken token,
         HttpSession session) {
      SessionUtil.setData(SSO_TOKEN_PREFIX + ssoDomain.getName(), token, session);
   }

   public static void setSsoTokenPrivateKey(PrivateKey privateKey, HttpSession session) {
      SessionUtil.setData(SSO_TOKEN_PRIVATE_KEY, privateKey, session);
   }

   /**
    * Reads the token of the domain from the current session.
    *
    * @throws SsoDomainNotFoundException
    *            when there is no current session or it holds no token for the domain.
    */
   public static SamlTokenEx getSsoTokenEx(SsoDomain ssoDomain) {
      SamlToken token = (SamlToken) SessionUtil.getData(SSO_TOKEN_PREFIX + ssoDomain.getName());
      if (token == null) {
         throw new SsoDomainNotFoundException("No SSO token in the current session for domain " + ssoDomain);
      }
      return new SamlTokenEx(token, (PrivateKey) SessionUtil.getData(SSO_TOKEN_PRIVATE_KEY));
   }
}
