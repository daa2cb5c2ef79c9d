// Stand-in for the host platform's linked vCenter group registry interface.
package com.vmware.vise.vim.commons.extensions;

import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;

/**
 * The linked vCenter groups of a session.
 */
public interface LinkedVcGroupRegistry {

   LinkedVcGroup[] getLinkedVcGroups();

   StartupGroupUtils getUtils();

   /**
    * The groups logged in when the session started.
    */
   interface StartupGroupUtils {

      LinkedVcGroup[] getStartupLinkedVcGroups();

      void addStartupLinkedVcGroup(LinkedVcGroup group);
   }
}
