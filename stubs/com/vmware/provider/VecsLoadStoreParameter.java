// Stand-in for the certificate store's load parameter: names the store to load.
package com.vmware.provider;

import java.security.KeyStore;

/**
 * Loads the certificate store of the given name.
 */
public class VecsLoadStoreParameter implements KeyStore.LoadStoreParameter {

   private final String _storeName;

   public VecsLoadStoreParameter(String storeName) {
      _storeName = storeName;
   }

   public String getStoreName() {
      return _storeName;
   }

   @Override
   public KeyStore.ProtectionParameter getProtectionParameter() {
      return null;
   }
}
