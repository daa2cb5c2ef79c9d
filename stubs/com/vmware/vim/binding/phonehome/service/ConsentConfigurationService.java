// Stand-in for the consent configuration VMODL binding: the service's managed object interface.
package com.vmware.vim.binding.phonehome.service;

import com.vmware.vim.binding.phonehome.data.ConsentConfigurationData;
import com.vmware.vim.binding.vmodl.ManagedObject;

/**
 * Reads and changes the CEIP consent.
 */
public interface ConsentConfigurationService extends ManagedObject {

   ConsentConfigurationData get();

   void set(ConsentConfigurationData consentData);

   /**
    * @throws com.vmware.vim.binding.vmodl.fault.SecurityError
    *            when the caller may not change the consent.
    */
   void validatePrivilegeForSet();
}
