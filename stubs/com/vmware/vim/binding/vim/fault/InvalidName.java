// Stand-in for the vCenter VMODL binding: the invalid name fault.
package com.vmware.vim.binding.vim.fault;

/**
 * A name that the server does not know.
 */
public class InvalidName extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public InvalidName(String message) {
      super(message);
   }
}
