// Stand-in for the CEIP back end's CIS context.
package com.vmware.ph.phservice.common.cis;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Immutable: where the lookup service is, the trust store and the solution user to call CIS APIs
 * as. Its string form never shows key material.
 */
public final class CisContext {

   private final URI _lookupServiceUri;
   private final KeyStore _trustStore;
   private final X509Certificate _solutionCertificate;
   private final PrivateKey _solutionKey;

   CisContext(URI lookupServiceUri, KeyStore trustStore, X509Certificate solutionCertificate,
         PrivateKey solutionKey) {
      _lookupServiceUri = lookupServiceUri;
      _trustStore = trustStore;
      _solutionCertificate = solutionCertificate;
      _solutionKey = solutionKey;
   }

   @Override
   public String toString() {
      return "CisContext[lookupServiceUri=" + _lookupServiceUri + ", solutionUser="
            + (_solutionCertificate == null ? null : _solutionCertificate.getSubjectX500Principal()) + "]";
   }
}
