// Stand-in for the certificate store: serves each named store from the PKCS12 file of that name in a folder.
package com.vmware.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A read-only store loaded by name with {@link VecsLoadStoreParameter}: the file
 * {@code <vecs.storeFolder>/<name>.p12}, opened with {@code vecs.storePassword}. Its entries are
 * handed out without a password, as the certificate store does.
 */
public final class VecsKeyStoreSpi extends KeyStoreSpi {

   public static final String STORE_FOLDER = "vecs.storeFolder";
   public static final String STORE_PASSWORD = "vecs.storePassword";
   private static final String READ_ONLY = "Certificate store entries are read-only here";

   private final Map<String, KeyStore.Entry> _entries = new LinkedHashMap<>();

   @Override
   public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException {
      String storeName = ((VecsLoadStoreParameter) param).getStoreName();
      File storeFile = new File(System.getProperty(STORE_FOLDER, "."), storeName + ".p12");
      char[] password = System.getProperty(STORE_PASSWORD, "changeit").toCharArray();
      try (InputStream in = new FileInputStream(storeFile)) {
         KeyStore store = KeyStore.getInstance("PKCS12");
         store.load(in, password);
         for (String alias : Collections.list(store.aliases())) {
            _entries.put(alias, store.getEntry(alias,
                  store.isKeyEntry(alias) ? new KeyStore.PasswordProtection(password) : null));
         }
      } catch (GeneralSecurityException e) {
         throw new IOException("Cannot read certificate store " + storeName + " from " + storeFile, e);
      }
   }

   @Override
   public void engineLoad(InputStream stream, char[] password) throws IOException {
      if (stream != null) {
         throw new IOException("Certificate stores are loaded by name");
      }
   }

   @Override
   public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
      return _entries.get(alias);
   }

   @Override
   public Key engineGetKey(String alias, char[] password) {
      KeyStore.Entry entry = _entries.get(alias);
      return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getPrivateKey() : null;
   }

   @Override
   public Certificate[] engineGetCertificateChain(String alias) {
      KeyStore.Entry entry = _entries.get(alias);
      return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain()
            : null;
   }

   @Override
   public Certificate engineGetCertificate(String alias) {
      KeyStore.Entry entry = _entries.get(alias);
      if (entry instanceof KeyStore.PrivateKeyEntry) {
         return ((KeyStore.PrivateKeyEntry) entry).getCertificate();
      }
      return entry instanceof KeyStore.TrustedCertificateEntry
            ? ((KeyStore.TrustedCertificateEntry) entry).getTrustedCertificate() : null;
   }

   /**
    * Every alias gets a null creation date in this stub, even one that is in the store, whereas
    * the KeyStoreSpi contract keeps null for an alias that does not exist.
    */
   @Override
   public Date engineGetCreationDate(String alias) {
      return null;
   }

   @Override
   public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
         throws KeyStoreException {
      throw new KeyStoreException(READ_ONLY);
   }

   @Override
   public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
      throw new KeyStoreException(READ_ONLY);
   }

   @Override
   public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
      throw new KeyStoreException(READ_ONLY);
   }

   @Override
   public void engineDeleteEntry(String alias) throws KeyStoreException {
      throw new KeyStoreException(READ_ONLY);
   }

   @Override
   public void engineStore(OutputStream stream, char[] password) throws IOException {
      throw new IOException(READ_ONLY);
   }

   @Override
   public Enumeration<String> engineAliases() {
      return Collections.enumeration(_entries.keySet());
   }

   @Override
   public boolean engineContainsAlias(String alias) {
      return _entries.containsKey(alias);
   }

   @Override
   public int engineSize() {
      return _entries.size();
   }

   @Override
   public boolean engineIsKeyEntry(String alias) {
      return _entries.get(alias) instanceof KeyStore.PrivateKeyEntry;
   }

   @Override
   public boolean engineIsCertificateEntry(String alias) {
      return _entries.get(alias) instanceof KeyStore.TrustedCertificateEntry;
   }

   @Override
   public String engineGetCertificateAlias(Certificate cert) {
      for (String alias : _entries.keySet()) {
         if (cert.equals(engineGetCertificate(alias))) {
            return alias;
         }
      }
      return null;
   }
}
