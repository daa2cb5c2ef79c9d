/*
 * Tests ScheduleConfiguration, VcConfiguration and NgcVimContextProvider at their edges. A session
 * simulator that always fails is used to show that the schedule falls back to the unknown
 * sentinel. A real user session gives a VC service that is then read with an unknown option before
 * and after logout, showing how each failure surfaces. A separate empty lookup service shows that
 * a missing VC gives a null vim context, which is retried on the next call, and that a context
 * once built is returned again.
 */
package com.vmware.ph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ceipexample.CeipHost;
import ceipexample.TestHosts;

import com.vmware.ph.ceip.authentication.DsSessionSimulator;
import com.vmware.ph.ceip.authentication.DsSessionSimulatorImpl;
import com.vmware.ph.ceip.authentication.SessionSimulationException;
import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationConfig;
import com.vmware.ph.phservice.common.vim.VimContext;
import com.vmware.vcenter.apigw.api.sso.ServicePrincipal;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vise.security.UserSessionListener;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.lookup.InMemoryLookupService;
import com.vmware.vsphere.client.ceip.util.DsProperties;
import com.vmware.vsphere.client.ceip.util.Utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.Test;

class ScheduleConfigurationTest {

   @Test
   void aFailedSessionGivesTheUnknownSchedule() {
      // simulate always throws, and close does nothing, because no session is ever opened.
      DsSessionSimulator failing = new DsSessionSimulator() {
         @Override
         public HttpServletRequest simulate(SolutionUserAuthenticationConfig authConfig, String userName)
               throws SessionSimulationException {
            throw new SessionSimulationException("no session");
         }

         @Override
         public void close(HttpServletRequest httpRequest) {
         }
      };
      // The failed session is turned into the unknown-schedule sentinel instead of an exception. A
      // null auth config is enough because simulate never uses it.
      assertEquals(ScheduleConfiguration.UNKNOWN_SCHEDULE_SENTINEL,
            new ScheduleConfiguration(failing, null).getSchedule());
   }

   @Test
   void optionFailuresAreNamedAndNoPermissionPassesUnwrapped() throws Exception {
      // Without a VC service, reading any option throws UnsupportedOperationException.
      assertThrows(UnsupportedOperationException.class, () -> new VcConfiguration(null).getVcConfigObject("a.b"));

      CeipHost host = TestHosts.newHost();
      HttpServletRequest request = host.openUserSession("option-user");
      // The linked VC group registry is read from the session opened just above, so this line
      // depends on that session being bound.
      VcService vcService = Utils.getVcService(VimSessionUtil.getLinkedVcGroupRegistry(),
            DsProperties.getInstance().getHomeLdu());
      VcConfiguration vcConfiguration = new VcConfiguration(vcService);
      // An unknown option gives a ConfigirationException whose message ends with the option's
      // name.
      assertEquals("vCenter Service doesn't support collector configuration option: no.such.option",
            assertThrows(ConfigirationException.class, () -> vcConfiguration.getVcConfigObject("no.such.option"))
                  .getMessage());
      host.sessionSimulator.close(request);
      // After logout, the same read surfaces NoPermission itself, not wrapped in the configuration
      // exception.
      assertThrows(NoPermission.class, () -> vcConfiguration.getVcConfigObject("no.such.option"));
   }

   @Test
   void noVcGivesNullAndIsRetriedWhileABuiltContextIsReused() throws Exception {
      CeipHost host = TestHosts.newHost();
      String homeLdu = DsProperties.getInstance().getHomeLdu();
      // This lookup service is separate from the host's and starts with no VC registration.
      InMemoryLookupService lookup = new InMemoryLookupService("https://lookup.test/sdk", homeLdu);
      UserSessionListener listener = new UserSessionListener() {
         @Override
         public void sessionStarted(HttpSessionEvent event, Locale locale) {
         }

         @Override
         public void sessionEnded(HttpSessionEvent event) {
         }
      };
      NgcVimContextProvider provider = new NgcVimContextProvider(
            new DsSessionSimulatorImpl(listener, host.keystoreService, host.ssoService, lookup,
                  host.configurationService),
            new ServicePrincipal(), host.webclient, host.keystoreService, lookup);
      // With no VC registered, the provider returns null instead of throwing.
      assertNull(provider.getVimContext());
      // The VC is registered after the failed call, and the next call finds it and builds a
      // context.
      lookup.register(TestHosts.vcInfo(homeLdu, "https://retried.test/sdk"));
      VimContext context = provider.getVimContext();
      assertNotNull(context);
      // A later call returns the same instance, so a built context is kept and reused.
      assertSame(context, provider.getVimContext());
   }
}
