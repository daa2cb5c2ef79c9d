// Stand-in for the host platform's vCenter login specification.
package com.vmware.vise.vim.commons.vcservice;

import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.sso.tokenmgmt.impl.NonAcquiringTokenManager;

import java.security.PrivateKey;

/**
 * What a linked vCenter group logs in with.
 */
public class LoginSpec {
   public SsoDomain ssoDomain;
   public String userName;
   public NonAcquiringTokenManager tokenProvider;
   public PrivateKey privateKey;
   public String locale;
   public String serviceUrl;
   public String serviceGuid;
   public Class<?> vmodlVersion;
   public ServiceEndpointEx[] endpoints;
}
