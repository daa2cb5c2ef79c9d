// Stand-in for the consent configuration VMODL binding: the consent data.
package com.vmware.vim.binding.phonehome.data;

/**
 * The CEIP consent as the Consent Configuration Service keeps it.
 */
public class ConsentConfigurationData {

   private Boolean _consentAccepted;

   public Boolean getConsentAccepted() {
      return _consentAccepted;
   }

   public void setConsentAccepted(Boolean consentAccepted) {
      _consentAccepted = consentAccepted;
   }

   @Override
   public String toString() {
      return "ConsentConfigurationData[consentAccepted=" + _consentAccepted + "]";
   }
}
