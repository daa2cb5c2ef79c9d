// Stand-in for the VMOMI core library: a stub's request context.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

/**
 * What goes with every request of a stub.
 */
public class RequestContextImpl {

   private SignInfoImpl _signInfo;

   public SignInfoImpl getSignInfo() {
      return _signInfo;
   }

   public void setSignInfo(SignInfoImpl signInfo) {
      _signInfo = signInfo;
   }
}
