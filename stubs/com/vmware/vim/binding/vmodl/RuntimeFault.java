// Stand-in for the VMODL binding: the runtime fault.
package com.vmware.vim.binding.vmodl;

/**
 * A fault any call may raise.
 */
public class RuntimeFault extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public RuntimeFault(String message) {
      super(message);
   }
}
