// Stand-in for the SSO client library: the STS client interface.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.SsoException;

/**
 * Acquires tokens from a security token service.
 */
public interface SecurityTokenService {

   SamlToken acquireTokenByCertificate(TokenSpec tokenSpec) throws SsoException;
}
