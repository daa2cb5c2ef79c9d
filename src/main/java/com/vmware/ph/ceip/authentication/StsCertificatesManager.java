package com.vmware.ph.ceip.authentication;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Provides the certificates of the STS servers that the solution user token is trusted from.
 */
public interface StsCertificatesManager {

   /**
    * @return the trusted STS certificates, fetched once and cached afterwards.
    * @throws InitializationException
    *            if the certificates cannot be retrieved and none are cached.
    */
   List<X509Certificate> getStsCertificates();

   /**
    * @return the trusted STS certificates, fetched again even when a list is cached.
    * @throws InitializationException
    *            if the certificates cannot be retrieved and none are cached.
    */
   List<X509Certificate> refetchStsCertificates();
}
