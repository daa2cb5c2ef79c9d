// Stand-in for the certificate store's JCA provider: the "VKS" key store type, served from key store files.
package com.vmware.provider;

import java.security.Provider;

/**
 * Registers the "VKS" key store type. The host adds it with {@code Security.addProvider}.
 */
public final class VecsProvider extends Provider {
   private static final long serialVersionUID = 1L;

   public VecsProvider() {
      super("VECS", "1.0", "Certificate store key stores read from PKCS12 files");
      put("KeyStore.VKS", VecsKeyStoreSpi.class.getName());
   }
}
