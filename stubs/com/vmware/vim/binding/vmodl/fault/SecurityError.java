// Stand-in for the VMODL binding: the security error fault.
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/**
 * The caller is not authenticated or not allowed.
 */
public class SecurityError extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   public SecurityError(String message) {
      super(message);
   }
}
