// Stand-in for the VMOMI client library: a failed remote call.
package com.vmware.vim.vmomi.client.exception;

/**
 * The call did not reach the server or got no answer.
 */
public class RemoteException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public RemoteException(String message) {
      super(message);
   }
}
