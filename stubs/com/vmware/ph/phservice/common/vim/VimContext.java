// Stand-in for the CEIP back end's VIM context.
package com.vmware.ph.phservice.common.vim;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Immutable: the lookup service, trust store, vCenter and solution user to call VIM APIs with.
 * Its string form never shows key material.
 */
public final class VimContext {

   private final URI _lookupServiceUri;
   private final KeyStore _trustStore;
   private final String _vcInstanceUuid;
   private final URI _vcSdkUri;
   private final X509Certificate _solutionCertificate;
   private final PrivateKey _solutionKey;

   VimContext(URI lookupServiceUri, KeyStore trustStore, String vcInstanceUuid, URI vcSdkUri,
         X509Certificate solutionCertificate, PrivateKey solutionKey) {
      _lookupServiceUri = lookupServiceUri;
      _trustStore = trustStore;
      _vcInstanceUuid = vcInstanceUuid;
      _vcSdkUri = vcSdkUri;
      _solutionCertificate = solutionCertificate;
      _solutionKey = solutionKey;
   }

   @Override
   public String toString() {
      return "VimContext[lookupServiceUri=" + _lookupServiceUri + ", vcInstanceUuid=" + _vcInstanceUuid
            + ", vcSdkUri=" + _vcSdkUri + ", solutionUser="
            + (_solutionCertificate == null ? null : _solutionCertificate.getSubjectX500Principal()) + "]";
   }
}
