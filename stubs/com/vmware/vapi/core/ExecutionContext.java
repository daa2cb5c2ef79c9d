// Stand-in for the vAPI runtime: the execution context of a call.
package com.vmware.vapi.core;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * The context a call runs in.
 */
public final class ExecutionContext {

   private ExecutionContext() {
   }

   /**
    * Who makes the call: the SAML token and the key that signs with it.
    */
   public interface SecurityContext {

      SamlToken getSamlToken();

      PrivateKey getPrivateKey();
   }
}
