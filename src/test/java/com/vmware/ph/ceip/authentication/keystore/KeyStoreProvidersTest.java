/*
 * Checks the two key-store loaders. A PKCS12 file is written to a temp folder and read back with
 * its password. The VECS loader must fail with KeyStoreException when its load-parameter class
 * cannot be found or when the VECS security provider is absent. The second test changes a static
 * field and the JVM-wide provider list, and restores each in a finally block so later tests see
 * the setup they expect.
 */
package com.vmware.ph.ceip.authentication.keystore;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ceipexample.CeipHost;
import ceipexample.TestHosts;

import com.vmware.provider.VecsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreProvidersTest {

   @Test
   void aFileBasedKeyStoreIsLoadedWithItsPassword(@TempDir Path folder) throws Exception {
      // The host supplies the solution key and certificate that are stored in the file below.
      CeipHost host = TestHosts.newHost();
      KeyStore made = KeyStore.getInstance("PKCS12");
      // load(null, null) initialises an empty store, and setKeyEntry throws KeyStoreException on a
      // store that was never loaded.
      made.load(null, null);
      made.setKeyEntry("solution", host.webclient.getSolutionKey(), "secret".toCharArray(),
            new Certificate[] { host.webclient.getSolutionCertificate() });
      File storeFile = folder.resolve("solution.p12").toFile();
      try (OutputStream out = new FileOutputStream(storeFile)) {
         // The same password protects both the file and the key entry, and the loader is given
         // only that one password.
         made.store(out, "secret".toCharArray());
      }
      KeyStore loaded = new FilebasedKeyStoreProvider().loadKeyStore("solution", storeFile.getPath(),
            "secret".toCharArray());
      assertTrue(loaded.isKeyEntry("solution"));
   }

   @Test
   void noVksProviderOrNoParameterClassGiveKeyStoreException() throws Exception {
      // The host is built only for its setup, and the returned object is not used.
      TestHosts.newHost();
      String parameterClass = VecsKeyStoreProvider.VECS_LOAD_PARAMETER_CLASSNAME;
      // A class name that cannot be found must come out as a KeyStoreException whose message names
      // that class.
      VecsKeyStoreProvider.VECS_LOAD_PARAMETER_CLASSNAME = "com.example.NoSuchParameter";
      try {
         KeyStoreException noClass = assertThrows(KeyStoreException.class,
               () -> new VecsKeyStoreProvider().loadKeyStore("vsphere-webclient"));
         assertTrue(noClass.getMessage().contains("com.example.NoSuchParameter"), noClass.getMessage());
      } finally {
         // The field is static and shared by every later test in the JVM, so it is restored even
         // if the assertion fails.
         VecsKeyStoreProvider.VECS_LOAD_PARAMETER_CLASSNAME = parameterClass;
      }
      // Removing the provider registered as VECS covers the second failure mode; Security's
      // provider list is global, so the provider is re-added in finally.
      Security.removeProvider("VECS");
      try {
         assertThrows(KeyStoreException.class, () -> new VecsKeyStoreProvider().loadKeyStore("vsphere-webclient"));
      } finally {
         Security.addProvider(new VecsProvider());
      }
   }
}
