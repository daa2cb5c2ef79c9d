package com.vmware.vsphere.client.ceip.util;

import com.vmware.vim.binding.phonehome.data.ConsentConfigurationData;

/**
 * Converts between the CEIP consent state and the Consent Configuration Service data.
 */
public final class CeipUtil {

   private CeipUtil() {
   }

   /**
    * A null data object or a consent that was never set counts as not accepted.
    */
   public static boolean isCeipConsentAccepted(ConsentConfigurationData consentData) {
      return consentData != null && Boolean.TRUE.equals(consentData.getConsentAccepted());
   }

   public static ConsentConfigurationData createConsentConfigurationDataForConsentState(boolean consentAccepted) {
      ConsentConfigurationData consentData = new ConsentConfigurationData();
      consentData.setConsentAccepted(consentAccepted);
      return consentData;
   }
}
