// Stand-in for the vAPI authentication library: builds security contexts.
package com.vmware.vapi.cis.authn;

import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * Security contexts for SAML holder-of-key tokens.
 */
public final class SecurityContextFactory {

   private SecurityContextFactory() {
   }

   public static ExecutionContext.SecurityContext createSamlSecurityContext(SamlToken token, PrivateKey privateKey) {
      return new ExecutionContext.SecurityContext() {
         @Override
         public SamlToken getSamlToken() {
            return token;
         }

         @Override
         public PrivateKey getPrivateKey() {
            return privateKey;
         }
      };
   }
}
