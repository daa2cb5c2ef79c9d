// Stand-in for the host platform's linked vCenter group registry: its startup groups are its linked groups.
package com.vmware.vise.vim.commons.extensions.impl;

import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the groups added at startup.
 */
public class LinkedVcGroupRegistryImpl implements LinkedVcGroupRegistry {

   private final List<LinkedVcGroup> _groups = new CopyOnWriteArrayList<>();

   @Override
   public LinkedVcGroup[] getLinkedVcGroups() {
      return _groups.toArray(new LinkedVcGroup[0]);
   }

   @Override
   public StartupGroupUtils getUtils() {
      return new StartupGroupUtils() {
         @Override
         public LinkedVcGroup[] getStartupLinkedVcGroups() {
            return getLinkedVcGroups();
         }

         @Override
         public void addStartupLinkedVcGroup(LinkedVcGroup group) {
            _groups.add(group);
         }
      };
   }
}
