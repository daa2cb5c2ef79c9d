// Stand-in for the SSO token management library: a token manager that only hands on a token it was given.
package com.vmware.sso.tokenmgmt.impl;

import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.vim.sso.client.SamlToken;

/**
 * Holds an already acquired token for a target domain; it never acquires one itself.
 */
public class NonAcquiringTokenManager {

   private final SsoDomain _targetSsoDomain;
   private final SsoDomain _issuerSsoDomain;
   private final SamlToken _token;

   public NonAcquiringTokenManager(SsoDomain targetSsoDomain, SsoDomain issuerSsoDomain, SamlToken token) {
      _targetSsoDomain = targetSsoDomain;
      _issuerSsoDomain = issuerSsoDomain;
      _token = token;
   }

   @Override
   public String toString() {
      return "[target=" + _targetSsoDomain + ", issuer=" + _issuerSsoDomain + ", token=" + _token + "]";
   }
}
