/*
 * Builds the complete object graph of the module inside one constructor, in dependency order. It
 * installs the VECS security provider, makes sure the solution user's key store file exists, loads
 * the web client solution user, and builds a trust store that holds only that user's certificate.
 * It then fills an in-memory lookup service with VC, inventory and, unless NO_CCS is set, CEIP
 * registrations, and builds the SSO service and session simulator on top of these. The CEIP,
 * analytics, schedule, config, synchronizer and context classes are built last from those pieces.
 * Each piece is exposed as a public final field, so CeipExample and the tests reach the same
 * instances.
 */
package ceipexample;

import com.vmware.ph.NgcCisContextProvider;
import com.vmware.ph.NgcVimContextProvider;
import com.vmware.ph.ScheduleConfiguration;
import com.vmware.ph.ceip.authentication.DsSessionSimulatorImpl;
import com.vmware.ph.ceip.authentication.SessionSimulationException;
import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationConfig;
import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationProviderImpl;
import com.vmware.ph.ceip.impl.ConfigurableCeipSynchronizerWrapper;
import com.vmware.ph.ceip.impl.DevCeipConfigProviderWrapper;
import com.vmware.ph.ceip.impl.FeatureStateCeipSynchronzierWrapper;
import com.vmware.ph.phservice.ceip.CeipSynchronizer;
import com.vmware.ph.phservice.ceip.impl.LocalCeipApiProvider;
import com.vmware.provider.VecsKeyStoreSpi;
import com.vmware.provider.VecsProvider;
import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.vcenter.apigw.api.sso.ServicePrincipal;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vise.security.UserSessionListener;
import com.vmware.vise.util.client.configuration.ConfigurationService;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.util.sidecar.SidecarUrlService;
import com.vmware.vise.vim.commons.ssl.KeystoreService;
import com.vmware.vise.vim.lookup.InMemoryLookupService;
import com.vmware.vise.vim.security.sso.SsoServerInfo;
import com.vmware.vise.vim.security.sso.SsoService;
import com.vmware.vsphere.client.ceip.CeipAnalyticsService;
import com.vmware.vsphere.client.ceip.CeipService;
import com.vmware.vsphere.client.ceip.impl.AuditStubFactory;
import com.vmware.vsphere.client.ceip.impl.CcsMoCeipServiceImpl;
import com.vmware.vsphere.client.ceip.impl.CeipAnalyticsServiceImpl;
import com.vmware.vsphere.client.ceip.impl.CeipServiceImpl;
import com.vmware.vsphere.client.ceip.impl.CompositeCeipServiceImpl;
import com.vmware.vsphere.client.ceip.impl.DataAppAgentProxy;
import com.vmware.vsphere.client.ceip.util.DsProperties;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does the host web client's part: hands the module the host's services, with stand-ins for the
 * servers, and creates and joins the module's classes as the host does. Settings are system
 * properties.
 */
public final class CeipHost {

   /**
    * Set to true to leave the Consent Configuration Service out of the lookup service.
    */
   public static final String NO_CCS = "example.noCcs";
   /**
    * Prefix of the feature switches, e.g. feature.PUSH_TELEMETRY=true.
    */
   public static final String FEATURE_PREFIX = "feature.";
   /**
    * This one name is used as the key store file name (vsphere-webclient.p12), the key alias, the
    * certificate subject CN and the trust store alias; the tests look for "CN=vsphere-webclient"
    * in the contexts.
    */
   static final String WEBCLIENT_USER = "vsphere-webclient";
   /**
    * This is the id of the VC registration; the vim context test expects "vcInstanceUuid="
    * followed by this value.
    */
   static final String VC_INSTANCE_UUID = "a0c3e8f2-51d4-4b8e-9a77-2f3c1d6b9e10";
   /**
    * One hour is 3,600,000 ms, which fits in an int. It is the synchronizer's default period; the
    * sync test shortens it by setting dev.ceipSynchronizer.syncPeriod.millis to 50.
    */
   private static final int DEFAULT_SYNC_PERIOD_MILLIS = (int) TimeUnit.HOURS.toMillis(1);
   private static final Logger _logger = LoggerFactory.getLogger(CeipHost.class);

   /**
    * The method reference calls System.getProperty on every lookup, so a property set after
    * construction is still seen by later reads.
    */
   public final ConfigurationService configurationService = System::getProperty;
   /**
    * A feature is on only when the system property "feature." plus the feature's name() parses as
    * true (case-insensitive); if the property is missing, the feature is off.
    */
   public final FeatureStateService featureStateService =
         feature -> Boolean.getBoolean(FEATURE_PREFIX + feature.name());
   /**
    * The CEIP service, the synchronizer and callers that read its sync count or consent all share
    * this one instance.
    */
   public final LocalCeipApiProvider ceipApiProvider = new LocalCeipApiProvider();
   public final SolutionUserAuthenticationConfig webclient;
   public final KeystoreService keystoreService;
   public final InMemoryLookupService lookupService;
   public final SsoService ssoService;
   public final DsSessionSimulatorImpl sessionSimulator;
   public final CeipService ceipService;
   public final CeipAnalyticsService analyticsService;
   public final ScheduleConfiguration scheduleConfiguration;
   public final DevCeipConfigProviderWrapper ceipConfigProvider;
   public final CeipSynchronizer ceipSynchronizer;
   public final NgcCisContextProvider cisContextProvider;
   public final NgcVimContextProvider vimContextProvider;

   /**
    * @param serviceHost
    *           the host name in the URLs of the stand-in servers; each URL has its own server.
    */
   public CeipHost(String serviceHost) throws Exception {
      // The provider is process-wide, and the tests build one host per test in the same JVM, so it
      // is added only if no provider named VECS is registered yet.
      if (Security.getProvider("VECS") == null) {
         Security.addProvider(new VecsProvider());
      }
      // The key store file has to exist before the solution user is loaded on the next line.
      ensureKeyStore(WEBCLIENT_USER);
      webclient = new SolutionUserAuthenticationProviderImpl().getVsphereWebclient();
      keystoreService = trustingOnly(webclient.getSolutionCertificate());
      // The lookup service is keyed by the home LDU from DsProperties; registerServices then
      // places every registration on its local node id.
      lookupService = new InMemoryLookupService("https://" + serviceHost + "/lookupservice/sdk",
            DsProperties.getInstance().getHomeLdu());
      registerServices(serviceHost);
      // The service URL is returned unchanged and the certificate authority argument is ignored,
      // so connections go straight to the registered URL.
      SidecarUrlService sidecarUrlService = (serviceUrl, certificateAuthority) -> serviceUrl;
      ssoService = ssoService(serviceHost, keystoreService);
      sessionSimulator = new DsSessionSimulatorImpl(new LoggingSessionListener(), keystoreService, ssoService,
            lookupService, configurationService);

      // The CCS-backed service comes first in the list. As the tests show, when the CEIP
      // registration is present, consent changes reach the Consent Configuration Service and leave
      // the back end's consent null. When NO_CCS removes that registration, the change lands in
      // the back end instead.
      ceipService = new CompositeCeipServiceImpl(Arrays.asList(
            new CcsMoCeipServiceImpl(lookupService, keystoreService, sidecarUrlService),
            new CeipServiceImpl(ceipApiProvider)));
      analyticsService = new CeipAnalyticsServiceImpl(new DataAppAgentProxy(newAuditStubFactory()));
      scheduleConfiguration = new ScheduleConfiguration(sessionSimulator, webclient);
      // Consent is passed as a method reference, so isCeipEnabled follows the current consent on
      // every call rather than a value copied at construction.
      ceipConfigProvider = new DevCeipConfigProviderWrapper(ceipService::isCollectionEnabled, configurationService);
      // The inner wrapper gets the default period and the configuration; the outer wrapper wraps
      // it with the feature switches.
      ceipSynchronizer = new FeatureStateCeipSynchronzierWrapper(new ConfigurableCeipSynchronizerWrapper(
            DEFAULT_SYNC_PERIOD_MILLIS, ceipApiProvider, configurationService), featureStateService);
      cisContextProvider = new NgcCisContextProvider(webclient, keystoreService, lookupService);
      vimContextProvider = new NgcVimContextProvider(sessionSimulator, new ServicePrincipal(), webclient,
            keystoreService, lookupService);
   }

   /**
    * Opens the web client user's session and binds it to the calling thread.
    */
   public HttpServletRequest openUserSession(String userName) throws SessionSimulationException {
      // The caller must pass the returned request to sessionSimulator.close to end the session, as
      // main and the tests do.
      return sessionSimulator.simulate(webclient, userName);
   }

   /**
    * Makes the certificate store's key store for the solution user with keytool when it is missing.
    */
   static void ensureKeyStore(String solutionUser) throws IOException, InterruptedException {
      // The file name is the solution user plus ".p12". It is placed in the folder given by the
      // VECS store-folder property, or in the current directory when that property is not set.
      File storeFile = new File(System.getProperty(VecsKeyStoreSpi.STORE_FOLDER, "."), solutionUser + ".p12");
      // An existing file is reused as it is, so a key made in an earlier run is kept.
      if (storeFile.isFile()) {
         return;
      }
      // The store folder is created so that keytool can write the file into it.
      storeFile.getParentFile().mkdirs();
      // The password comes from the same property the VECS provider reads, so the provider can
      // open the store that keytool writes.
      String password = System.getProperty(VecsKeyStoreSpi.STORE_PASSWORD, "changeit");
      // The keytool of the running JDK makes a self-signed RSA 2048-bit key with subject
      // CN=<user>, valid for 3650 days, in PKCS12 format, with the same password for key and
      // store. inheritIO sends keytool's output to this process's console.
      Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", solutionUser, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=" + solutionUser, "-storetype", "PKCS12", "-keystore", storeFile.getPath(),
            "-storepass", password, "-keypass", password).inheritIO().start();
      // waitFor blocks until keytool exits; any non-zero exit code becomes an IOException that
      // names the file.
      if (keytool.waitFor() != 0) {
         throw new IOException("keytool could not make " + storeFile);
      }
   }

   private void registerServices(String serviceHost) {
      String nodeId = lookupService.getLocalHostNodeId();
      // The VC registration carries the instance name attribute, set to the service host.
      lookupService.register(new Info(VC_INSTANCE_UUID, nodeId, new ServiceType("com.vmware.cis", "vcenterserver"),
            new Endpoint[] { endpoint("com.vmware.vim", "https://" + serviceHost + "/sdk") },
            new Attribute[] { new Attribute("com.vmware.vim.vcenter.instanceName", serviceHost) }));
      // The inventory registration carries no attributes, so it names no SSO domain of its own.
      lookupService.register(new Info("inventory-" + VC_INSTANCE_UUID, nodeId,
            new ServiceType("com.vmware.cis", "cs.inventory"),
            new Endpoint[] { endpoint("com.vmware.cis.inventory", "https://" + serviceHost + "/invsvc") },
            new Attribute[0]));
      // NO_CCS is read once, during construction. TestHosts clears it right after building the
      // host, so only that one host lacks the CEIP registration.
      if (!Boolean.getBoolean(NO_CCS)) {
         lookupService.register(new Info("ceip-" + nodeId, nodeId, new ServiceType("com.vmware.cis", "ceip"),
               new Endpoint[] { endpoint("com.vmware.ph.ceip.sdk", "https://" + serviceHost + "/ceip/sdk") },
               new Attribute[0]));
      }
   }

   static Endpoint endpoint(String type, String url) {
      // Each endpoint uses protocol "vmomi" with the given type; URI.create throws
      // IllegalArgumentException for a malformed URL.
      return new Endpoint(new EndpointType("vmomi", type), URI.create(url));
   }

   private static KeystoreService trustingOnly(X509Certificate certificate) throws GeneralSecurityException,
         IOException {
      // load(null, null) starts an empty PKCS12 store, which then holds only the one certificate
      // under the WEBCLIENT_USER alias.
      KeyStore trustStore = KeyStore.getInstance("PKCS12");
      trustStore.load(null, null);
      trustStore.setCertificateEntry(WEBCLIENT_USER, certificate);
      return new KeystoreService() {
         @Override
         public KeyStore getKeyStore() {
            return trustStore;
         }

         @Override
         public X509Certificate[] getSslTrustCertificates() {
            // A new one-element array is returned on every call.
            return new X509Certificate[] { certificate };
         }
      };
   }

   /**
    * The local domain's SSO server, whose STS tokens are trusted through the host's trust store.
    */
   private static SsoService ssoService(String serviceHost, KeystoreService keystoreService) {
      SsoServerInfo localServer = new SsoServerInfo() {
         @Override
         public SsoDomain getSsoDomain() {
            return SsoDomain.getLocal();
         }

         @Override
         public String getStsUrl() {
            return "https://" + serviceHost + "/sts/STSService";
         }
      };
      return new SsoService() {
         @Override
         public SsoServerInfo[] getServerInfos() {
            return new SsoServerInfo[] { localServer };
         }

         @Override
         public X509Certificate[] getStsIssuersCertificates(SsoDomain ssoDomain) {
            // Only the local domain gets issuer certificates, namely the trust store's single
            // certificate; for any other domain the answer is null. A null answer makes the STS
            // certificate manager throw InitializationException when it has no certificates
            // cached.
            return SsoDomain.getLocal().equals(ssoDomain) ? keystoreService.getSslTrustCertificates() : null;
         }
      };
   }

   /**
    * The bean container's way: the factory's constructor is package-private by design.
    */
   private static AuditStubFactory newAuditStubFactory() throws ReflectiveOperationException {
      // getDeclaredConstructor finds the non-public no-argument constructor, and setAccessible
      // lifts the access check so that newInstance can call it.
      Constructor<AuditStubFactory> constructor = AuditStubFactory.class.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
   }

   /**
    * The session id is logged when a session starts and when it ends; the start locale is ignored.
    */
   private static final class LoggingSessionListener implements UserSessionListener {
      @Override
      public void sessionStarted(HttpSessionEvent event, Locale locale) {
         _logger.info("User session {} started", event.getSession().getId());
      }

      @Override
      public void sessionEnded(HttpSessionEvent event) {
         _logger.info("User session {} ended", event.getSession().getId());
      }
   }
}
