// Stand-in for the CEIP back end's API interface.
package com.vmware.ph.phservice.ceip;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * The CEIP consent of the back end.
 */
public interface CeipApi {

   /**
    * @return the consent, or null when it was never given or refused.
    */
   Boolean isConsentAccepted();

   void setConsentAccepted(boolean consentAccepted);

   boolean isConsentChangeAllowed(SamlToken token, PrivateKey privateKey);

   /**
    * Synchronizes the consent with the other management nodes.
    */
   void sync();
}
