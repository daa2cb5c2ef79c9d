/*
 * Tests each CEIP job on a fresh host built by TestHosts, with a user session opened before each
 * test and closed after it. Some tests build a second host with one system property set only while
 * that host is constructed: NO_CCS to route consent to the back end, or a short sync period.
 * Assertions go through the host's public fields, the same instances CeipExample uses.
 */
package ceipexample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test a job, through the module's classes joined as the example joins them, each in a user
 * session.
 */
class CeipJobsTest {

   private CeipHost host;
   private HttpServletRequest userRequest;

   @BeforeEach
   void openUserSession() throws Exception {
      // The host counter in TestHosts gives each new host its own service URLs, so consent and
      // schedule start fresh in every test.
      host = TestHosts.newHost();
      userRequest = host.openUserSession("job-user");
   }

   @AfterEach
   void closeUserSession() {
      // AfterEach runs even when a test fails, so the session is always closed.
      host.sessionSimulator.close(userRequest);
   }

   @Test
   void consentIsReadAndChangedThroughTheConsentConfigurationService() {
      assertFalse(host.ceipService.isCollectionEnabled());
      host.ceipService.setCollectionEnabled(true);
      assertTrue(host.ceipService.isCollectionEnabled());
      // The back end's consent stays null, which shows the change went through the Consent
      // Configuration Service and not the back end.
      assertNull(host.ceipApiProvider.getCeipApi().isConsentAccepted());
   }

   @Test
   void consentIsReadAndChangedThroughTheCeipBackEndWithoutConsentConfigurationService() throws Exception {
      // NO_CCS is set only while this host is built, so the CEIP registration is missing only for
      // this host.
      CeipHost hostWithoutCcs = TestHosts.newHost(CeipHost.NO_CCS, "true");
      assertFalse(hostWithoutCcs.ceipService.isCollectionEnabled());
      hostWithoutCcs.ceipService.setCollectionEnabled(true);
      assertTrue(hostWithoutCcs.ceipService.isCollectionEnabled());
      // Without the Consent Configuration Service, the same change reaches the back end, which now
      // holds TRUE.
      assertEquals(Boolean.TRUE, hostWithoutCcs.ceipApiProvider.getCeipApi().isConsentAccepted());
   }

   @Test
   void theSignedInUserMayChangeTheConsent() {
      assertTrue(host.ceipService.isUserCeipAuthorized());
   }

   @Test
   void aCeipBackEndIsActive() {
      assertTrue(host.ceipService.isActive());
   }

   @Test
   void theAuditGivesTheRecordsAsJson() throws Exception {
      String records = new String(Files.readAllBytes(Paths.get(TestHosts.AUDIT_RECORDS)), "UTF-8");
      // \s removes every space and line break in the file, including any inside JSON strings, and
      // the service is expected to return exactly that compact text.
      assertEquals(records.replaceAll("\\s", ""), host.analyticsService.getAuditData());
   }

   @Test
   void theScheduleIsUnknownUntilStored() {
      // Before any schedule has been stored, the schedule reads as the empty string.
      assertEquals("", host.scheduleConfiguration.getSchedule());
      host.scheduleConfiguration.setSchedule("0 3 * * *");
      assertEquals("0 3 * * *", host.scheduleConfiguration.getSchedule());
   }

   @Test
   void ceipIsEnabledByTheConsent() {
      assertFalse(host.ceipConfigProvider.isCeipEnabled());
      host.ceipService.setCollectionEnabled(true);
      assertTrue(host.ceipConfigProvider.isCeipEnabled());
   }

   @Test
   void theConsentIsSynchronizedEveryPeriodUntilStopped() throws Exception {
      CeipHost syncingHost = TestHosts.newHost("dev.ceipSynchronizer.syncPeriod.millis", "50");
      syncingHost.ceipSynchronizer.start();
      // At a 50 ms period, 400 ms leaves room for about 8 syncs; the assertion asks for only 3 to
      // allow for timing slack.
      Thread.sleep(400);
      syncingHost.ceipSynchronizer.stop();
      // The pause after stop lets a sync that is already running finish before the count is taken.
      Thread.sleep(100);
      int syncs = syncingHost.ceipApiProvider.getSyncCount();
      assertTrue(syncs >= 3, syncs + " syncs");
      Thread.sleep(150);
      // 150 ms is three periods with no new sync, which shows that stop took effect.
      assertEquals(syncs, syncingHost.ceipApiProvider.getSyncCount());
   }

   @Test
   void theCisContextIsForTheSolutionUser() {
      String context = host.cisContextProvider.getCisContext().toString();
      // The CIS context must name this host's lookup service URL and the solution user's subject.
      assertTrue(context.contains(host.lookupService.getServiceUrl()), context);
      assertTrue(context.contains("CN=vsphere-webclient"), context);
   }

   @Test
   void theVimContextNamesTheVcenter() {
      String context = host.vimContextProvider.getVimContext().toString();
      assertTrue(context.contains("vcInstanceUuid=" + CeipHost.VC_INSTANCE_UUID), context);
      // ".test/sdk" matches the VC endpoint that the host registers for its name "hostN.test".
      assertTrue(context.contains(".test/sdk"), context);
      assertTrue(context.contains("CN=vsphere-webclient"), context);
   }
}
