// Stand-in for the SSO token management library: a token with the domain that issued it.
package com.vmware.sso.tokenmgmt;

import com.vmware.vim.sso.client.SamlToken;

/**
 * A SAML token and its issuing domain.
 */
public class TokenEx {

   private final SamlToken _token;
   private final SsoDomain _issuerSsoDomain;

   public TokenEx(SamlToken token, SsoDomain issuerSsoDomain) {
      _token = token;
      _issuerSsoDomain = issuerSsoDomain;
   }

   public SamlToken getToken() {
      return _token;
   }

   public SsoDomain getIssuerSsoDomain() {
      return _issuerSsoDomain;
   }
}
