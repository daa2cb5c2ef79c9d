// Stand-in for the CEIP back end's VIM context builder.
package com.vmware.ph.phservice.common.vim;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Builds a VIM context of the values given.
 */
public final class VimContextBuilder {

   private final URI _lookupServiceUri;
   private final KeyStore _trustStore;
   private String _vcInstanceUuid;
   private URI _vcSdkUri;
   private X509Certificate _solutionCertificate;
   private PrivateKey _solutionKey;

   private VimContextBuilder(URI lookupServiceUri, KeyStore trustStore) {
      _lookupServiceUri = lookupServiceUri;
      _trustStore = trustStore;
   }

   public static VimContextBuilder forVim(URI lookupServiceUri, KeyStore trustStore) {
      return new VimContextBuilder(lookupServiceUri, trustStore);
   }

   public VimContextBuilder withVcInstanceUuid(String vcInstanceUuid) {
      _vcInstanceUuid = vcInstanceUuid;
      return this;
   }

   public VimContextBuilder withVcSdkUri(URI vcSdkUri) {
      _vcSdkUri = vcSdkUri;
      return this;
   }

   public VimContextBuilder withSsoSolutionUser(X509Certificate solutionCertificate, PrivateKey solutionKey) {
      _solutionCertificate = solutionCertificate;
      _solutionKey = solutionKey;
      return this;
   }

   public VimContext build() {
      return new VimContext(_lookupServiceUri, _trustStore, _vcInstanceUuid, _vcSdkUri, _solutionCertificate,
            _solutionKey);
   }
}
