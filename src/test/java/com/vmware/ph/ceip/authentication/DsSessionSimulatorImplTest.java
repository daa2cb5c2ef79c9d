/*
 * Tests DsSessionSimulatorImpl through hosts built by TestHosts. The tests check what a simulated
 * session holds (user name, SSO token and key, linked VC group registry) and that close logs out,
 * clears the attributes and unbinds the request, even when a group's logout throws. Other tests
 * check that a failing start listener fails the simulation and leaves no user bound, and that
 * lookup problems (no VC in the LDU, or an inventory service in another domain) stop the
 * simulation. The remaining tests check the attribute lookup of ServiceEndpointLocator and the
 * caching of StsCertificatesManagerImpl.
 */
package com.vmware.ph.ceip.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ceipexample.CeipHost;
import ceipexample.TestHosts;

import com.vmware.ph.VcConfiguration;
import com.vmware.ph.ceip.authentication.DsSessionSimulatorImpl.VcGroupsRegistryProvider.ServiceEndpointLocator;
import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.vcenter.apigw.api.sso.SsoService;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vise.security.UserSessionListener;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.sso.AuthSessionUtil;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.lookup.InMemoryLookupService;
import com.vmware.vise.vim.lookup.LookupUtil;
import com.vmware.vsphere.client.ceip.util.DsProperties;

import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.junit.jupiter.api.Test;

class DsSessionSimulatorImplTest {

   /**
    * A listener that ignores both events, for tests that are not about the listener.
    */
   private static final UserSessionListener QUIET = new UserSessionListener() {
      @Override
      public void sessionStarted(HttpSessionEvent event, Locale locale) {
      }

      @Override
      public void sessionEnded(HttpSessionEvent event) {
      }
   };

   @Test
   void theSessionHoldsUserRegistryTokenAndKeyAndCloseLogsOutAndClearsIt() throws Exception {
      CeipHost host = TestHosts.newHost();
      HttpServletRequest request = host.openUserSession("session-user");
      HttpSession session = request.getSession();
      // The user name is stored under "USER_NAME" and read through the request bound to the
      // thread.
      assertEquals("session-user", SessionUtil.getData("USER_NAME"));
      SamlTokenEx token = AuthSessionUtil.getSsoTokenEx(SsoDomain.getLocal());
      // The local domain's token has the solution user as its subject, not the session user.
      assertTrue(token.getToken().toString().contains("subject=CN=vsphere-webclient"), token.getToken().toString());
      // The token's private key is the same object as the solution user's key.
      assertSame(host.webclient.getSolutionKey(), token.getPrivateKey().get());
      LinkedVcGroupRegistry registry = (LinkedVcGroupRegistry) SessionUtil.getData("LINKED_VC_GROUP_REGISTRY");
      VcService vcService = registry.getLinkedVcGroups()[0].getVcServices().iterator().next();
      // Writing an option shows that the session's VC login works before close.
      new VcConfiguration(vcService).setVcConfigValue("ceip.test", "1");

      host.sessionSimulator.close(request);
      // After close, the VC service answers NoPermission, which shows the logout happened.
      assertThrows(NoPermission.class, () -> new VcConfiguration(vcService).getVcConfigObject("ceip.test"));
      // Every session attribute has been removed.
      assertEquals(0, session.getValueNames().length);
      // Null here means the user name is no longer visible through the thread.
      assertNull(SessionUtil.getData("USER_NAME"));
   }

   @Test
   void aFailingLogoutStillEndsClearsAndUnbindsTheSession() throws Exception {
      CeipHost host = TestHosts.newHost();
      // The one-element array lets the anonymous listener count calls to sessionEnded.
      int[] ended = { 0 };
      UserSessionListener listener = new UserSessionListener() {
         @Override
         public void sessionStarted(HttpSessionEvent event, Locale locale) {
         }

         @Override
         public void sessionEnded(HttpSessionEvent event) {
            ended[0]++;
         }
      };
      DsSessionSimulatorImpl simulator = new DsSessionSimulatorImpl(listener, host.keystoreService, host.ssoService,
            host.lookupService, host.configurationService);
      HttpServletRequest request = simulator.simulate(host.webclient, "logout-user");
      LinkedVcGroupRegistry registry = (LinkedVcGroupRegistry) SessionUtil.getData("LINKED_VC_GROUP_REGISTRY");
      // A group whose logout throws is added to the registry, so close meets a failure partway
      // through.
      registry.getUtils().addStartupLinkedVcGroup(new LinkedVcGroup() {
         @Override
         public void login() {
         }

         @Override
         public void logout() {
            throw new IllegalStateException("logout failed");
         }

         @Override
         public Collection<VcService> getVcServices() {
            return Collections.emptyList();
         }
      });

      simulator.close(request);
      // sessionEnded still runs exactly once despite the failing logout.
      assertEquals(1, ended[0]);
      assertEquals(0, request.getSession().getValueNames().length);
      SessionUtil.setData("USER_NAME", "still-bound", request.getSession());
      // The value was written straight into the old session but is not visible through the thread,
      // so the request has been unbound.
      assertNull(SessionUtil.getData("USER_NAME"));
   }

   @Test
   void aFailingListenerFailsTheSimulation() throws Exception {
      CeipHost host = TestHosts.newHost();
      UserSessionListener failing = new UserSessionListener() {
         @Override
         public void sessionStarted(HttpSessionEvent event, Locale locale) {
            throw new IllegalStateException("listener down");
         }

         @Override
         public void sessionEnded(HttpSessionEvent event) {
         }
      };
      DsSessionSimulatorImpl simulator = new DsSessionSimulatorImpl(failing, host.keystoreService, host.ssoService,
            host.lookupService, host.configurationService);
      // A listener that throws at start turns the simulation into a SessionSimulationException
      // that carries the listener's message.
      SessionSimulationException e = assertThrows(SessionSimulationException.class,
            () -> simulator.simulate(host.webclient, "rejected-user"));
      assertTrue(e.getMessage().contains("listener down"), e.getMessage());
      // No user name is left visible after the failed start.
      assertNull(SessionUtil.getData("USER_NAME"));
   }

   @Test
   void noVcInTheLduAndAnInventoryServiceInAnotherDomainFail() throws Exception {
      CeipHost host = TestHosts.newHost();
      String homeLdu = DsProperties.getInstance().getHomeLdu();
      InMemoryLookupService lookup = new InMemoryLookupService("https://lookup.test/sdk", homeLdu);
      DsSessionSimulatorImpl simulator = new DsSessionSimulatorImpl(QUIET, host.keystoreService, host.ssoService,
            lookup, host.configurationService);
      // An empty lookup service fails with a message starting "No VC records found in LDU="
      // followed by the home LDU.
      RuntimeException noVc = assertThrows(RuntimeException.class, () -> simulator.simulate(host.webclient, "u"));
      assertTrue(noVc.getMessage().startsWith("No VC records found in LDU=" + homeLdu), noVc.getMessage());

      lookup.register(TestHosts.vcInfo(homeLdu, "https://domains.test/sdk"));
      // The inventory registration names SSO domain "other", while the VC is in the home LDU.
      lookup.register(new Info("is", homeLdu, new ServiceType("com.vmware.cis", "cs.inventory"),
            new Endpoint[] { new Endpoint(new EndpointType("vmomi", "com.vmware.cis.inventory"),
                  URI.create("https://domains.test/invsvc")) },
            new Attribute[] { new Attribute(LookupUtil.SSO_DOMAIN_ATTRIBUTE, "other") }));
      IllegalArgumentException otherDomain = assertThrows(IllegalArgumentException.class,
            () -> simulator.simulate(host.webclient, "u"));
      // The simulation then fails with an IllegalArgumentException whose message names the domain
      // "other".
      assertTrue(otherDomain.getMessage().contains("IS domanin: other"), otherDomain.getMessage());
   }

   @Test
   void aServiceAttributeIsTheFirstNonNullValueOfItsKey() {
      // The key "k" first appears with a null value and later with "v", and another key sits
      // between them.
      Info info = new Info("id", "node", null, new Endpoint[0], new Attribute[] { new Attribute("k", null),
            new Attribute("other", "x"), new Attribute("k", "v") });
      // The null value is skipped and the first non-null value of the key is returned.
      assertEquals("v", ServiceEndpointLocator.getServiceAttr(info, "k"));
      assertNull(ServiceEndpointLocator.getServiceAttr(info, "missing"));
      assertNull(ServiceEndpointLocator.getServiceAttr(null, "k"));
      // A missing key, a null Info and a null attribute array all give null.
      assertNull(ServiceEndpointLocator.getServiceAttr(new Info("id", "node", null, new Endpoint[0], null), "k"));
   }

   @Test
   void stsCertificatesAreCachedAndANullAnswerKeepsTheCacheOrFailsWithout() throws Exception {
      // The host's solution certificate serves as a plain certificate for the fake SSO service.
      X509Certificate certificate = TestHosts.newHost().webclient.getSolutionCertificate();
      int[] calls = { 0 };
      // The post-increment means the first call sees 0 and gets the one-certificate array; every
      // later call gets null.
      SsoService ssoService = domain -> calls[0]++ == 0 ? new X509Certificate[] { certificate } : null;
      // A service that always answers null, with nothing cached, makes getStsCertificates throw.
      assertThrows(InitializationException.class, () -> new StsCertificatesManagerImpl(domain -> null)
            .getStsCertificates());
      StsCertificatesManagerImpl manager = new StsCertificatesManagerImpl(ssoService);
      List<X509Certificate> fetched = manager.getStsCertificates();
      assertEquals(Arrays.asList(certificate), fetched);
      // The second get returns the same list without asking the service again, so the call count
      // stays at 1.
      assertSame(fetched, manager.getStsCertificates());
      assertEquals(1, calls[0]);
      // refetch asks again (the count rises to 2), gets null, and returns the cached list
      // unchanged.
      assertSame(fetched, manager.refetchStsCertificates());
      assertEquals(2, calls[0]);
   }
}
