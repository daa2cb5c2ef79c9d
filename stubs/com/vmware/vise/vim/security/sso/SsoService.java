// Stand-in for the host platform's SSO service interface, which the host hands in.
package com.vmware.vise.vim.security.sso;

/**
 * The host's SSO service: the API gateway's SSO service plus the known SSO servers.
 */
public interface SsoService extends com.vmware.vcenter.apigw.api.sso.SsoService {

   SsoServerInfo[] getServerInfos();
}
