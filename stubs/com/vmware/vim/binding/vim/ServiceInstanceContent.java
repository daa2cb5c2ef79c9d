// Stand-in for the vCenter VMODL binding: the service instance's content.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * References to a vCenter's top-level managed objects.
 */
public class ServiceInstanceContent {

   private final ManagedObjectReference _setting;

   public ServiceInstanceContent(ManagedObjectReference setting) {
      _setting = setting;
   }

   public ManagedObjectReference getSetting() {
      return _setting;
   }
}
