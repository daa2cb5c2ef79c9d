// Stand-in for the host platform's sidecar URL service interface, which the host hands in.
package com.vmware.vise.util.sidecar;

import java.net.URI;

/**
 * Turns a service URL into the URL of the local sidecar proxy that reaches it.
 */
public interface SidecarUrlService {

   /**
    * Who signs the certificates the proxy trusts.
    */
   enum CertificateAuthority {
      VECS
   }

   URI createSidecarUrl(URI serviceUrl, CertificateAuthority certificateAuthority);
}
