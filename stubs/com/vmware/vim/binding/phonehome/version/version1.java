// Stand-in for the consent configuration VMODL binding: its version marker.
package com.vmware.vim.binding.phonehome.version;

/**
 * The first version of the consent configuration VMODL.
 */
public final class version1 {

   private version1() {
   }
}
