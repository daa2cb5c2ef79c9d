// Stand-in for the vCenter VMODL binding: the option manager.
package com.vmware.vim.binding.vim.option;

import com.vmware.vim.binding.vmodl.ManagedObject;

/**
 * A vCenter's settings.
 */
public interface OptionManager extends ManagedObject {

   OptionValue[] queryView(String name);

   void updateValues(OptionValue[] changedValues);
}
