/*
 * Covers two parts of the solution-user config. Reading a key store whose only entry is a trusted
 * certificate must fail with a message that names the alias and the expected PrivateKeyEntry type.
 * The webclient flag parser must accept yes, on and true whatever their case, and nothing else.
 */
package com.vmware.ph.ceip.authentication.solutionuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ceipexample.CeipHost;
import ceipexample.TestHosts;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;

class SolutionUserAuthenticationConfigTest {

   @Test
   void aStoreEntryThatIsNotAPrivateKeyIsNamed() throws Exception {
      CeipHost host = TestHosts.newHost();
      KeyStore trustedOnly = KeyStore.getInstance("PKCS12");
      trustedOnly.load(null, null);
      // setCertificateEntry stores a certificate with no private key, which is the wrong entry
      // type for a solution key.
      trustedOnly.setCertificateEntry("trusted-only", host.webclient.getSolutionCertificate());
      // The store goes into the folder named by the vecs.storeFolder system property as
      // trusted-only.p12, with changeit as its password, so the config can find it by that alias.
      try (OutputStream out = new FileOutputStream(System.getProperty("vecs.storeFolder") + "/trusted-only.p12")) {
         trustedOnly.store(out, "changeit".toCharArray());
      }
      RuntimeException e = assertThrows(RuntimeException.class,
            () -> new SolutionUserAuthenticationConfig("trusted-only", "trusted-only").getSolutionKey());
      // The exact message is asserted, so any change to its wording breaks this test.
      assertEquals("Invalid entry type for `trusted-only' (expected: PrivateKeyEntry)", e.getMessage());
   }

   @Test
   void yesOnAndTrueInAnyCaseAreTheOnlyTruths() {
      assertTrue(SolutionUserAuthenticationConfig.isFlagTrueAccordingToWebclientPropertiesStandard("Yes"));
      assertTrue(SolutionUserAuthenticationConfig.isFlagTrueAccordingToWebclientPropertiesStandard("ON"));
      assertTrue(SolutionUserAuthenticationConfig.isFlagTrueAccordingToWebclientPropertiesStandard("true"));
      // A numeric 1 counts as false, and null must give false rather than throw.
      assertFalse(SolutionUserAuthenticationConfig.isFlagTrueAccordingToWebclientPropertiesStandard("1"));
      assertFalse(SolutionUserAuthenticationConfig.isFlagTrueAccordingToWebclientPropertiesStandard(null));
   }
}
