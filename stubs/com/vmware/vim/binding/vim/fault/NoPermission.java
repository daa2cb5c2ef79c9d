// Stand-in for the vCenter VMODL binding: the no permission fault; it is not a RuntimeFault.
package com.vmware.vim.binding.vim.fault;

/**
 * The session may not make the call.
 */
public class NoPermission extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public NoPermission(String message) {
      super(message);
   }
}
