/*
 * Holds the VECS keystore name and entry alias for one solution user, and loads that user's
 * private key and X.509 certificate lazily, on the first call to either key getter. initializeOnce
 * is synchronized and checks whether solutionKey is still null, so the VECS load and entry lookup
 * run at most once after a success. If loading throws, both fields stay null and the next getter
 * call tries again. Entries are read with an empty password, and every failure reaches the caller
 * as a RuntimeException.
 */
package com.vmware.ph.ceip.authentication.solutionuser;

import com.vmware.ph.ceip.authentication.keystore.VecsKeyStoreProvider;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for setting up the required private key and certificate
 * for the authentication to STS.
 *
 *
 */
public class SolutionUserAuthenticationConfig {

   private static final Logger logger = LoggerFactory
         .getLogger(SolutionUserAuthenticationConfig.class);

   private final VecsKeyStoreProvider vecsKeystoreProvider = new VecsKeyStoreProvider();

   private final String solutionKeystoreName;

   private final String solutionKeyAlias;

   private PrivateKey solutionKey;

   private X509Certificate solutionCertificate;

   /**
    * Accessible only within the package
    *
    * @param solutionKeystoreName
    * @param solutionKeyAlias
    */
   SolutionUserAuthenticationConfig(String solutionKeystoreName, String solutionKeyAlias) {
      this.solutionKeystoreName = solutionKeystoreName;
      this.solutionKeyAlias = solutionKeyAlias;
   }

   public String getSolutionKeystoreName() {
      return solutionKeystoreName;
   }

   public String getSolutionKeyAlias() {
      return solutionKeyAlias;
   }

   public PrivateKey getSolutionKey() {
      initializeOnce();
      return solutionKey;
   }

   public X509Certificate getSolutionCertificate() {
      initializeOnce();
      return solutionCertificate;
   }

   // Lazy initialization of the solution key and certificate.
   private synchronized void initializeOnce() {
      if (solutionKey == null) {
         // solutionKey is set only at the very end, after the entry has been validated, so a
         // failure anywhere leaves it null and allows a retry.
         doInitializeConfiguration();
      }
   }

   private void doInitializeConfiguration() {
      KeyStore keyStore;
      char[] keyStorePassword;
      try {
         keyStore = vecsKeystoreProvider.loadKeyStore(solutionKeystoreName);
         // VECS stores are opened without a password, so this empty array is also used to protect
         // the entry lookup below.
         keyStorePassword = new char[0]; // no password
      } catch (KeyStoreException e) {
         // ramp this up to Error and give an actionable feedback that this is
         // an unrecoverable error and needs specific action.
         String exMsg = "Failed to load system wide VECS keystore. " +
               "This will result in inability for CEIP to collect data " +
               "and synchronize its consent state accross other VCs. Please file a SR for issue " +
               "with the Customer Experience Improvement Program (CEIP) " +
               "For details see the underlying error: " +
               e.getClass().getName() + ": " + e.getMessage();
         logger.error(exMsg, e);         
         // A KeyStoreException, for example when the VKS provider is missing, is treated as fatal
         // here, and this class has no file-based fallback. Other provider failures are already
         // RuntimeExceptions and pass through unchanged.
         throw new RuntimeException(exMsg, e);
      }

      KeyStore.PrivateKeyEntry solutionKeyEntry = loadSolutionKey(keyStore,
            solutionKeyAlias,
            keyStorePassword);
      solutionKey = solutionKeyEntry.getPrivateKey();
      // This cast cannot fail, because loadSolutionKey has already checked that the certificate is
      // an X509Certificate.
      solutionCertificate = (X509Certificate) solutionKeyEntry.getCertificate();
   }

   static boolean isFlagTrueAccordingToWebclientPropertiesStandard(String flagValue) {
      String[] truths = new String[] { "yes", "on", "true" };
      // The check ignores case: "Yes" or "ON" lowercase to "yes" or "on" and match. A null flag
      // stays null and gives false, and so does "1".
      return ArrayUtils.contains(truths, StringUtils.lowerCase(flagValue));
   }

   private static KeyStore.PrivateKeyEntry loadSolutionKey(KeyStore keyStore,
         String keyAlias,
         char[] keyPassword) {
      try {
         logger.debug("load PrivateKeyEntry for keyAlias: " + keyAlias
               + " using empty keyPassword.length= "
               + keyPassword.length);

         // A trusted-certificate or secret-key entry under this alias fails this cast with a
         // ClassCastException, which is handled in the last catch.
         KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore
               .getEntry(keyAlias, new KeyStore.PasswordProtection(keyPassword));
         // KeyStore allows other certificate types, but callers of getSolutionCertificate need
         // X.509, so any other type is rejected here.
         if (!(entry.getCertificate() instanceof X509Certificate)) {
            throw new RuntimeException(
                  String.format(
                        "Invalid certificate type for entry `%s' (expected: X.509, got: %s)",
                        keyAlias,
                        entry.getCertificate().getClass().getSimpleName()
                  )
            );
         }
         logger.debug("PrivateKeyEntry loaded successfully for keyAlias: " + keyAlias);
         return entry;
      } catch (GeneralSecurityException e) {
         String msg = String.format("Error loading entry `%s' from DS key store: %s",
               keyAlias,
               e.getMessage());
         throw new RuntimeException(msg, e);
      } catch (ClassCastException e) {
         // The ClassCastException is not attached as the cause; the message names the alias
         // instead.
         throw new RuntimeException(
               String.format("Invalid entry type for `%s' (expected: PrivateKeyEntry)",
                     keyAlias)
         );
      }
   }
}
