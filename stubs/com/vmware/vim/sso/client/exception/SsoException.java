// Stand-in for the SSO client library: the checked SSO failure.
package com.vmware.vim.sso.client.exception;

/**
 * A token request the STS refused.
 */
public class SsoException extends Exception {
   private static final long serialVersionUID = 1L;

   public SsoException(String message) {
      super(message);
   }
}
