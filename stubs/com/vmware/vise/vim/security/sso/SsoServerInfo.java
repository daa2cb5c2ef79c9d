// Stand-in for the host platform's SSO server info interface, which the host hands in.
package com.vmware.vise.vim.security.sso;

import com.vmware.sso.tokenmgmt.SsoDomain;

/**
 * Where the SSO server of a domain issues tokens.
 */
public interface SsoServerInfo {

   SsoDomain getSsoDomain();

   String getStsUrl();
}
