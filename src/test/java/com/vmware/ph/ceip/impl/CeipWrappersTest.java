/*
 * Tests three CEIP wrappers in isolation, with lambdas in place of their config and property
 * sources. The dev-flag wrapper reports CEIP on when the wrapped provider says so, or when the
 * flag reads yes, on or true in any case. The synchronizer wrapper parses its period property as a
 * number. When PUSH_TELEMETRY is on and the host is not Windows, the feature-state wrapper does
 * not forward start and stop; on Windows it does.
 */
package com.vmware.ph.ceip.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ph.phservice.ceip.CeipSynchronizer;
import com.vmware.ph.phservice.ceip.impl.LocalCeipApiProvider;
import com.vmware.vise.util.feature.names.Feature;

import org.junit.jupiter.api.Test;

class CeipWrappersTest {

   @Test
   void theDevFlagIsYesOnOrTrueInAnyCaseAndOnlyTurnsCeipOn() {
      // The first lambda is the wrapped provider's answer and the second looks the flag up by key;
      // while the provider says false, the flag alone decides.
      assertTrue(new DevCeipConfigProviderWrapper(() -> false, key -> "TrUe").isCeipEnabled());
      assertTrue(new DevCeipConfigProviderWrapper(() -> false, key -> "oN").isCeipEnabled());
      assertFalse(new DevCeipConfigProviderWrapper(() -> false, key -> "1").isCeipEnabled());
      assertFalse(new DevCeipConfigProviderWrapper(() -> false, key -> null).isCeipEnabled());
      // A provider that says true wins even when the flag reads no, so the flag can turn CEIP on
      // but never off.
      assertTrue(new DevCeipConfigProviderWrapper(() -> true, key -> "no").isCeipEnabled());
   }

   @Test
   void aNonNumericSyncPeriodFails() {
      // The constructor parses "soon" from the property lookup, so the NumberFormatException is
      // thrown by new itself.
      assertThrows(NumberFormatException.class,
            () -> new ConfigurableCeipSynchronizerWrapper(1000, new LocalCeipApiProvider(), key -> "soon"));
   }

   @Test
   void pushTelemetryStopsStartAndStopExceptOnWindows() {
      // A one-element array lets the anonymous class change the counter; start and stop both add
      // to the same count.
      int[] calls = { 0 };
      CeipSynchronizer counting = new CeipSynchronizer() {
         @Override
         public void start() {
            calls[0]++;
         }

         @Override
         public void stop() {
            calls[0]++;
         }
      };
      FeatureStateCeipSynchronzierWrapper linux = new FeatureStateCeipSynchronzierWrapper(counting,
            feature -> feature == Feature.PUSH_TELEMETRY) {
         @Override
         boolean isWindows() {
            return false;
         }
      };
      linux.start();
      linux.stop();
      // Neither call reached the wrapped synchronizer.
      assertEquals(0, calls[0]);
      FeatureStateCeipSynchronzierWrapper windows = new FeatureStateCeipSynchronzierWrapper(counting,
            feature -> true) {
         @Override
         boolean isWindows() {
            return true;
         }
      };
      windows.start();
      windows.stop();
      // Both calls went through, which takes the shared count from 0 to 2.
      assertEquals(2, calls[0]);
   }
}
