// Stand-in for the CEIP back end's CIS context builder.
package com.vmware.ph.phservice.common.cis;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Builds a CIS context of the values given.
 */
public final class CisContextBuilder {

   private final URI _lookupServiceUri;
   private final KeyStore _trustStore;
   private X509Certificate _solutionCertificate;
   private PrivateKey _solutionKey;

   private CisContextBuilder(URI lookupServiceUri, KeyStore trustStore) {
      _lookupServiceUri = lookupServiceUri;
      _trustStore = trustStore;
   }

   public static CisContextBuilder forCis(URI lookupServiceUri, KeyStore trustStore) {
      return new CisContextBuilder(lookupServiceUri, trustStore);
   }

   public CisContextBuilder withSsoSolutionUser(X509Certificate solutionCertificate, PrivateKey solutionKey) {
      _solutionCertificate = solutionCertificate;
      _solutionKey = solutionKey;
      return this;
   }

   public CisContext build() {
      return new CisContext(_lookupServiceUri, _trustStore, _solutionCertificate, _solutionKey);
   }
}
