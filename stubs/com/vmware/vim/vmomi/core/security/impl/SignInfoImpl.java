// Stand-in for the VMOMI core library: SAML signing info for requests.
package com.vmware.vim.vmomi.core.security.impl;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * The token requests are sent with and the key that signs them.
 */
public class SignInfoImpl {

   private final PrivateKey _privateKey;
   private final SamlToken _samlToken;

   public SignInfoImpl(PrivateKey privateKey, SamlToken samlToken) {
      _privateKey = privateKey;
      _samlToken = samlToken;
   }
}
