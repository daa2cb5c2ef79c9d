/*
 * Tests the CEIP service implementations: the composite that delegates to a list of services, the
 * service backed by a CeipApiProvider, and the one that goes through the consent configuration
 * service. Two test doubles stand in for their dependencies. FakeCeipService just holds flags.
 * CountingProvider wraps LocalCeipApiProvider's API so that it counts loans, returns and syncs,
 * and fails a set number of syncs. Tests that bind a request through SessionUtil depend on
 * unbindSession to clear it after each test, so the binding does not carry into the next one.
 */
package com.vmware.vsphere.client.ceip.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ceipexample.CeipHost;
import ceipexample.TestHosts;

import com.vmware.ph.phservice.ceip.CeipApi;
import com.vmware.ph.phservice.ceip.CeipApiProvider;
import com.vmware.ph.phservice.ceip.impl.LocalCeipApiProvider;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.lookup.InMemoryLookupService;
import com.vmware.vsphere.client.ceip.CeipService;

import java.security.PrivateKey;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CeipServicesTest {

   @AfterEach
   void unbindSession() {
      SessionUtil.setHttpRequest(null);
   }

   @Test
   void theFirstActiveServiceWinsAndStaysWhileNoneActiveGivesFalseAndNoChange() {
      FakeCeipService inactive = new FakeCeipService(false);
      FakeCeipService first = new FakeCeipService(true);
      FakeCeipService second = new FakeCeipService(true);
      // Services are looked at in list order, and the first active one is the one expected to be
      // picked.
      CompositeCeipServiceImpl composite = new CompositeCeipServiceImpl(Arrays.asList(inactive, first, second));
      // At this point first is the first active service, so the enable goes to it.
      composite.setCollectionEnabled(true);
      // Deactivating first after the call checks that the earlier choice holds: the composite
      // still reports enabled and active, and second never received the enable.
      first.active = false;
      assertTrue(composite.isCollectionEnabled());
      assertTrue(composite.isActive());
      assertFalse(second.enabled);

      FakeCeipService none = new FakeCeipService(false);
      // This service claims to be enabled and authorized but is inactive; the composite must
      // ignore it and answer false to every query, and must not pass the disable on, so
      // none.enabled stays true.
      none.enabled = true;
      none.authorized = true;
      CompositeCeipServiceImpl noneActive = new CompositeCeipServiceImpl(Arrays.asList(none));
      noneActive.setCollectionEnabled(false);
      assertFalse(noneActive.isCollectionEnabled());
      assertFalse(noneActive.isUserCeipAuthorized());
      assertFalse(noneActive.isActive());
      assertTrue(none.enabled);
   }

   @Test
   void readsSyncAtMostOncePerMinuteRetryAFailedSyncAndReleaseEveryBorrowedApi() {
      CountingProvider provider = new CountingProvider();
      // The first sync through any lent API throws once; later syncs go through.
      provider.failingSyncs = 1;
      CeipServiceImpl ceipService = new CeipServiceImpl(provider);
      // The first read returns false and leaves the local sync count at 0, because the failing
      // sync threw before it reached the local API.
      assertFalse(ceipService.isCollectionEnabled());
      assertEquals(0, provider.local.getSyncCount());
      // The failed sync is not treated as done, so the next read tries it again and the local
      // count reaches 1.
      ceipService.isCollectionEnabled();
      assertEquals(1, provider.local.getSyncCount());
      // Writing and then reading again within the same minute does not sync again, so the count
      // stays at 1.
      ceipService.setCollectionEnabled(true);
      assertTrue(ceipService.isCollectionEnabled());
      assertEquals(1, provider.local.getSyncCount());
      // A session without a private key makes the authorization check answer false.
      TestHosts.bindSessionWithoutKey();
      assertFalse(ceipService.isUserCeipAuthorized());
      assertTrue(provider.borrowed > 0);
      // Every API that the calls above borrowed must have been handed back, including the one
      // whose sync threw.
      assertEquals(0, provider.borrowed - provider.released);
   }

   @Test
   void withoutConsentConfigurationServiceTheUserIsUnauthorizedAndNothingChanges() throws Exception {
      CeipHost host = TestHosts.newHost();
      HttpServletRequest userRequest = host.openUserSession("ccs-user");
      // The lookup service points at an address with no consent configuration service behind it,
      // so the service has nothing to call; the last argument returns each URL unchanged.
      CcsMoCeipServiceImpl withoutCcs = new CcsMoCeipServiceImpl(
            new InMemoryLookupService("https://nowhere.test/lookupservice/sdk", "node"), host.keystoreService,
            (url, ca) -> url);
      // The enable is dropped without an exception, and every read afterwards stays false.
      withoutCcs.setCollectionEnabled(true);
      assertFalse(withoutCcs.isCollectionEnabled());
      assertFalse(withoutCcs.isUserCeipAuthorized());
      assertFalse(withoutCcs.isActive());
      // Closes the user session opened above.
      host.sessionSimulator.close(userRequest);
   }

   @Test
   void anUnsignedCallIsUnauthorizedAndChangesNothing() throws Exception {
      CeipHost host = TestHosts.newHost();
      CcsMoCeipServiceImpl ccsService = new CcsMoCeipServiceImpl(host.lookupService, host.keystoreService,
            (url, ca) -> url);
      // The bound session has no private key, so the calls cannot be signed.
      TestHosts.bindSessionWithoutKey();
      assertFalse(ccsService.isUserCeipAuthorized());
      // An enable from the unsigned session must not take effect; reading it back through a proper
      // user session shows it is still false.
      ccsService.setCollectionEnabled(true);
      HttpServletRequest userRequest = host.openUserSession("ccs-user");
      assertFalse(ccsService.isCollectionEnabled());
      host.sessionSimulator.close(userRequest);
   }

   /**
    * Holds its three answers in fields that the test sets directly; setCollectionEnabled only
    * records its argument, so the test can see whether the composite forwarded a call.
    */
   private static final class FakeCeipService implements CeipService {
      boolean active;
      boolean enabled;
      boolean authorized;

      FakeCeipService(boolean active) {
         this.active = active;
      }

      @Override
      public boolean isUserCeipAuthorized() {
         return authorized;
      }

      @Override
      public boolean isCollectionEnabled() {
         return enabled;
      }

      @Override
      public void setCollectionEnabled(boolean enabled) {
         this.enabled = enabled;
      }

      @Override
      public boolean isActive() {
         return active;
      }
   }

   /**
    * Lends the stand-in's CeipApi, counting loans and returns, with syncs that fail a given number
    * of times first.
    */
   private static final class CountingProvider implements CeipApiProvider {
      /**
       * Supplies the real API and its sync count; the wrappers below only add counting and
       * failures on top of it.
       */
      final LocalCeipApiProvider local = new LocalCeipApiProvider();
      int failingSyncs;
      int borrowed;
      int released;

      @Override
      public CeipApi getCeipApi() {
         // Counted on every loan, so borrowed minus released is the number of APIs still out.
         borrowed++;
         CeipApi api = local.getCeipApi();
         return new CeipApi() {
            @Override
            public Boolean isConsentAccepted() {
               return api.isConsentAccepted();
            }

            @Override
            public void setConsentAccepted(boolean consentAccepted) {
               api.setConsentAccepted(consentAccepted);
            }

            @Override
            public boolean isConsentChangeAllowed(SamlToken token, PrivateKey privateKey) {
               return api.isConsentChangeAllowed(token, privateKey);
            }

            @Override
            public void sync() {
               // This is a post-decrement. With failingSyncs at 1, the first call sees 1 and
               // throws, leaving 0. The next call sees 0 and delegates. Later calls take the value
               // below zero and still delegate.
               if (failingSyncs-- > 0) {
                  throw new IllegalStateException("sync failed");
               }
               api.sync();
            }
         };
      }

      @Override
      public void releaseCeipApi(CeipApi ceipApi) {
         // This only counts returns; it does not check the returned API against the ones that were
         // lent.
         released++;
      }
   }
}
