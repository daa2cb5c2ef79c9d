// Stand-in for the API gateway's SSO service interface, which the host hands in.
package com.vmware.vcenter.apigw.api.sso;

import com.vmware.sso.tokenmgmt.SsoDomain;

import java.security.cert.X509Certificate;

/**
 * The SSO service of the API gateway.
 */
public interface SsoService {

   /**
    * @return the certificates the domain's STS signs tokens with, or null when they cannot be read.
    */
   X509Certificate[] getStsIssuersCertificates(SsoDomain ssoDomain);
}
