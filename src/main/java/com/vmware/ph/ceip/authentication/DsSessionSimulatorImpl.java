/*
 * Builds a simulated UI platform user session so code that expects a logged-in HTTP request can
 * run for a solution user. `simulate` first acquires a holder-of-key SAML token from the local STS
 * through `TokenProvider`. It then passes that token to `VcGroupsRegistryProvider`, which finds
 * the VC and optional inventory service in the home LDU and logs in a `LinkedVcGroup`. Next it
 * stores the user name, registry, token and private key in a `DsHttpSession`, notifies the
 * `UserSessionListener`, and registers a `DsHttpServletRequest` with `SessionUtil`. Callers must
 * pass that request to `close`, which logs the groups out, reports the session end and clears the
 * session data and request.
 */
package com.vmware.ph.ceip.authentication;

import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationConfig;
import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.sso.tokenmgmt.TokenEx;
import com.vmware.sso.tokenmgmt.impl.NonAcquiringTokenManager;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.ConnectionConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.HolderOfKeyConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vise.security.UserSessionListener;
import com.vmware.vise.util.StringUtil;
import com.vmware.vise.util.client.configuration.ConfigurationService;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.ServiceEndpointType;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.extensions.impl.LinkedVcGroupRegistryImpl;
import com.vmware.vise.vim.commons.ssl.KeystoreService;
import com.vmware.vise.vim.commons.sso.AuthSessionUtil;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.LoginSpec;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;
import com.vmware.vise.vim.commons.vcservice.impl.LinkedVcGroupImpl;
import com.vmware.vise.vim.lookup.LookupService;
import com.vmware.vise.vim.lookup.LookupUtil;
import com.vmware.vise.vim.security.sso.SsoServerInfo;
import com.vmware.vise.vim.security.sso.SsoService;
import com.vmware.vise.vim.security.sso.SsoUtil;
import com.vmware.vsphere.client.ceip.util.DsProperties;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DsSessionSimulatorImpl} is the default implementation of the
 * {@link DsSessionSimulator} interface. It is built on classes from the UI platform.
 *
 */
public class DsSessionSimulatorImpl implements DsSessionSimulator {

   /**
    * Default {@link SamlToken} lifetime in seconds.
    */
   private static final long SESSION_TOKEN_LIFETIME = TimeUnit.DAYS.toSeconds(30);

   /**
    * Shared by the outer class and all nested static classes, so their messages are logged under
    * this class's name.
    */
   private static final Logger logger = LoggerFactory.getLogger(DsSessionSimulatorImpl.class);

   /**
    * Receives `sessionStarted` after a session is built in `simulate`, and `sessionEnded` during
    * `close`.
    */
   private final UserSessionListener userSessionListener;
   /**
    * Supplies the SAML token that `simulate` uses both to log in the VC group and to store in the
    * session.
    */
   private final TokenProvider tokenProvider;
   /**
    * Builds and logs in the registry of linked VC groups, using the token produced by
    * `tokenProvider`.
    */
   private final VcGroupsRegistryProvider registryProvider;

   /**
    * Constructs a {@link DsSessionSimulator} implementation that uses UI Platform classes.
    *
    * @param userSessionListener Session life-cycle listener that is notified when a simulated
    *       session starts and ends.
    * @param keystoreService Provides the system wide trusted certificates.
    * @param ssoService Provides the {@link SsoServerInfo}; it is also required by the
    *       {@link StsCertificatesManager} used by the {@link TokenProvider}.
    * @param lookupService Used to locate the services required for creating a {@link LinkedVcGroup}
    * @param configurationService Provides Configuration in means of UI Platform's
    *       {@link ConfigurationService} interface
    */
   public DsSessionSimulatorImpl(UserSessionListener userSessionListener,
                                 KeystoreService keystoreService,
                                 SsoService ssoService,
                                 LookupService lookupService,
                                 ConfigurationService configurationService) {
      // The same `ssoService` instance feeds both the `TokenProvider` and the
      // `StsCertificatesManagerImpl` it receives, so the STS URL and the signing certificates come
      // from one SSO source.
      this(userSessionListener, new TokenProvider(keystoreService, ssoService,
                                                  new StsCertificatesManagerImpl(ssoService)),
           new VcGroupsRegistryProvider(lookupService, configurationService));
   }

   /**
    * Accepts ready-made collaborators instead of building them, so the token and registry sources
    * can be replaced without touching the simulation flow.
    */
   DsSessionSimulatorImpl(UserSessionListener userSessionListener,
                          TokenProvider tokenProvider,
                          VcGroupsRegistryProvider registryProvider) {
      this.userSessionListener = userSessionListener;
      this.tokenProvider = tokenProvider;
      this.registryProvider = registryProvider;
   }

   @Override
   public HttpServletRequest simulate(SolutionUserAuthenticationConfig authConfig,
                                      String simulationUserName)
         throws SessionSimulationException {
      // The token must come first: the registry login below is done on behalf of this token, and
      // the session stores it afterwards. A failed acquisition surfaces as a `RuntimeException`
      // from `TokenProvider`, not as `SessionSimulationException`.
      final TokenEx tokenEx = this.tokenProvider.createToken(authConfig);
      // The registry is created already logged in, so from here on its startup groups must be
      // logged out on every failure path.
      final LinkedVcGroupRegistry registry =
            this.registryProvider.getLinkedVcGroupRegistry(tokenEx.getToken(),
                                                           tokenEx.getIssuerSsoDomain(),
                                                           authConfig, simulationUserName);

      // The session is fully populated before any listener sees it, because `sessionStarted` may
      // read the user name, registry or token from it.
      final DsHttpSession cisDsSession =
            simulateSession(tokenEx, registry, authConfig, simulationUserName);

      try {
         final HttpSessionEvent httpSessionEvent = new HttpSessionEvent(cisDsSession);
         // The listener is always told `Locale.US`, matching the locale placed in the login spec.
         // If it throws, the caller never gets a request and so will never call `close`. The catch
         // block therefore logs out the registry's groups itself and reports the failure as
         // `SessionSimulationException`.
         this.userSessionListener.sessionStarted(httpSessionEvent, Locale.US);
      } catch (Exception e) {
         final String msg = "Error while simulating session for [" + simulationUserName
               + "]. The UserSessionListener throwed exception on sessionStarted(). "
               + "We assume that the UI platform session life-cycle invariants "
               + "are compromised. As a result we consider this session simulation attempt "
               + "as failure. For further details see the underlying exception: " + e.getMessage();
         logger.error(msg, e);
         // The group logged in above is logged out, since no close() will come for this session.
         logoutStartupGroups(registry, cisDsSession);
         throw new SessionSimulationException(msg, e);
      }

      // The request only wraps the session. Registering it with `SessionUtil` lets code that asks
      // `SessionUtil` for the current request find it; `close` resets this to null.
      final DsHttpServletRequest request = new DsHttpServletRequest(cisDsSession);
      SessionUtil.setHttpRequest(request);

      return request;
   }

   @Override
   public void close(HttpServletRequest request) {
      // A null request is tolerated, so `close` can be called unconditionally, even when
      // `simulate` failed and returned nothing.
      if (request == null) {
         logger.debug("Request cannot be closed since it is null. Skipping close().");
         return;
      }

      // The registry is read back from the session under the same `LINKED_VC_GROUP_REGISTRY` key
      // that `simulateSession` used to store it.
      final HttpSession cisDataSession = request.getSession();

      // very important - clean the LinkedVcGroups
      final LinkedVcGroupRegistry vcGroupRegistry =
            (LinkedVcGroupRegistry) SessionUtil.getData("LINKED_VC_GROUP_REGISTRY",
                                                        cisDataSession);

      // Every startup group is logged out while the registry can still be read from the session
      // data. The removeAll call below would discard it. A missing registry or a failed logout
      // only produces a warning and is not treated as a failure.
      if (vcGroupRegistry != null) {
         logoutStartupGroups(vcGroupRegistry, cisDataSession);
      } else {
         logger.warn("LinkedVcGroupRegistry not available in SessionUtil. "
               + "As a result there are no LinkedVcGroups to logout from. We don't consider "
               + "this an error. We assume that UI Platform has cleared the session correctly.");
      }

      // notify the user listener
      try {
         // A listener failure is only logged as a warning: the session data and the request
         // reference below are still cleared, so `close` never throws from here.
         this.userSessionListener.sessionEnded(new HttpSessionEvent(cisDataSession));
      } catch (Exception e) {
         logger.warn("Error invoking UserSessionListener's {} sessionEnded() for Session {}. "
               + "No more attempts to close this session will be executed. We expect "
               + "that UI Platform team manages session life-cycle properly even if "
               + "session is not explicitly closed. For more details see the underlying "
               + "exception: {}",
                    this.userSessionListener, cisDataSession.getId(),
                    e.getMessage(), e);
      }
      // clean up so we don't work with closed session
      SessionUtil.removeAll(cisDataSession);
      // clean up this reference
      SessionUtil.setHttpRequest(null);
   }

   /**
    * Logs out every startup group of the registry. A failed logout is logged, and the other groups
    * are still logged out.
    */
   private static void logoutStartupGroups(LinkedVcGroupRegistry vcGroupRegistry, HttpSession session) {
      // Only groups registered as startup groups are logged out. `getLinkedVcGroupRegistry` adds
      // its single logged-in group to exactly that list.
      final LinkedVcGroupRegistry.StartupGroupUtils utils = vcGroupRegistry.getUtils();
      final LinkedVcGroup[] startupLinkedVcGroups = utils.getStartupLinkedVcGroups();
      for (final LinkedVcGroup vcGroup : startupLinkedVcGroups) {
         try {
            // Each logout has its own try block, so one group that fails to log out does not leave
            // the remaining groups logged in.
            vcGroup.logout();
         } catch (Exception e) {
            logger.warn("Error logging out LinkedVcGroup {} for Session {}: {}", vcGroup,
                        session.getId(), e.getMessage(), e);
         }
      }
   }

   /**
    * Creates the in-memory session and fills it with everything platform code reads from a
    * logged-in session. Both `simulate` and its error path rely on the registry stored here.
    */
   private DsHttpSession simulateSession(TokenEx tokenEx,
                                         LinkedVcGroupRegistry registry,
                                         SolutionUserAuthenticationConfig authConfig,
                                         String simulationUserName) {
      // A random UUID string gives each simulated session a distinct id, which also appears in the
      // warnings logged by `close` and `logoutStartupGroups`.
      final String sessionId = UUID.randomUUID().toString();
      final DsHttpSession cisDsSession = new DsHttpSession(sessionId);
      SessionUtil.generateAndSaveClientId(cisDsSession);

      SessionUtil.setData("USER_NAME", simulationUserName, cisDsSession);
      SessionUtil.setData("LINKED_VC_GROUP_REGISTRY", registry, cisDsSession);

      final SsoDomain issuerSsoDomain = tokenEx.getIssuerSsoDomain();
      // The token's issuer domain is passed as both domain arguments, because the token is
      // acquired from the local SSO domain and is used there as is.
      AuthSessionUtil.setSsoToken(issuerSsoDomain, issuerSsoDomain,
                                  tokenEx.getToken(), cisDsSession);
      // The solution user's private key is stored next to the token. The token is a holder-of-key
      // token acquired with the matching certificate, so later requests need this key to present
      // it.
      AuthSessionUtil.setSsoTokenPrivateKey(authConfig.getSolutionKey(),
                                            cisDsSession);
      return cisDsSession;
   }

   /**
    * Acquires delegable SAML tokens for a solution user by certificate, against the STS of the
    * local SSO domain. `createToken` is the only entry point; it builds a fresh STS client on
    * every call.
    */
   static class TokenProvider {

      private final KeystoreService keystoreService;
      private final SsoService ssoService;
      private final StsCertificatesManager stsCertManager;
      /**
       * Wrapped as an instance so the static `DefaultSecurityTokenServiceFactory` call can be
       * replaced through the package-private constructor.
       */
      private final STSFactory stsFactory;


      public TokenProvider(KeystoreService keystoreService,
                           SsoService ssoService,
                           StsCertificatesManager stsCertManager) {
         this(keystoreService, ssoService, stsCertManager, new STSFactory());
      }

      TokenProvider(KeystoreService keystoreService,
                    SsoService ssoService,
                    StsCertificatesManager stsCertManager,
                    STSFactory stsFactory) {
         this.keystoreService = keystoreService;
         this.ssoService = ssoService;
         this.stsCertManager = stsCertManager;
         this.stsFactory = stsFactory;
      }

      /**
       * Returns the acquired token paired with `SsoDomain.getLocal()` as its issuer, which
       * `simulate` later passes on as the issuing domain. Every failure comes out as a
       * `RuntimeException`.
       */
      public TokenEx createToken(SolutionUserAuthenticationConfig authConfig) {

         // The caller's context class loader is saved here and restored in the `finally` block.
         // This holds even when client creation or token acquisition throws, so the thread never
         // keeps this class's loader afterwards.
         final ClassLoader originalLoader = Thread.currentThread().getContextClassLoader();
         final ClassLoader thisClassLoader = this.getClass().getClassLoader();

         try {
            // During STS client creation and token acquisition, any class lookup through the
            // thread context class loader resolves against this class's own loader.
            Thread.currentThread().setContextClassLoader(thisClassLoader);
            logger.debug("createToken after switching classloaders.");

            // spec
            final TokenSpec tokenSpec =
                  new TokenSpec.Builder(SESSION_TOKEN_LIFETIME)
                        .delegationSpec(new TokenSpec.DelegationSpec(true))
                        .createTokenSpec();
            // acquire
            final SecurityTokenService sts = createLocalSolutionStsClient(authConfig);
            // The spec asks for a delegable token lasting `SESSION_TOKEN_LIFETIME`, that is 30
            // days, or 30 × 86400 = 2,592,000 seconds. The checked `SsoException` is wrapped so
            // `createToken` declares no checked exceptions.
            try {
               logger.debug("createToken finished successfully.");
               return new TokenEx(sts.acquireTokenByCertificate(tokenSpec),
                                  SsoDomain.getLocal());
            } catch (SsoException e) {
               throw new RuntimeException("Cannot acquire SamlToken because SsoException was "
                     + "thrown.", e);
            }
         } finally {
            Thread.currentThread().setContextClassLoader(originalLoader);
         }
      }

      /**
       * Builds a holder-of-key STS client in three steps. First, a connection config from the
       * local SSO server's STS URL and the system-wide trusted SSL certificates. Second, the
       * solution user's key and certificate as the holder-of-key identity. Third, every STS
       * signing certificate reported by `stsCertManager`.
       */
      private SecurityTokenService createLocalSolutionStsClient(SolutionUserAuthenticationConfig authConfig) {
         final ConnectionConfig connCfg;
         try {
            final X509Certificate[] systemWideTrustedCerts = this.keystoreService.getSslTrustCertificates();
            final SsoServerInfo ssoInfo =
                  SsoUtil.getSsoServerInfo(this.ssoService.getServerInfos(),
                                           SsoDomain.getLocal());
            // A malformed STS URL fails inside this try block, in either `URI.create` or `toURL`.
            // It is reported through the same error message as an unreachable SSO server.
            connCfg = new ConnectionConfig(URI.create(ssoInfo.getStsUrl()).toURL(),
                                           systemWideTrustedCerts, null);
         } catch (Exception e) {
            String msg = "There was an error while getting SSO Server information and we cannot "
                  + "access the SSO Server. As a result no token can be acquired "
                  + "for solution user: " + authConfig.getSolutionKeystoreName()
                  + " For more information see the SsoService logs and the underlying exception: "
                  + e.getMessage();
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
         }

         // The solution key and certificate passed here must belong together. The STS checks the
         // token request against this certificate, and the same key is later stored in the
         // session.
         final HolderOfKeyConfig solutionHokCfg =
               new HolderOfKeyConfig(authConfig.getSolutionKey(),
                                     authConfig.getSolutionCertificate(), null);
         // Get ALL STS certs available
         final List<X509Certificate> signingCerts =
               this.stsCertManager.getStsCertificates();
         // The signing certificates are copied into an array sized to the list, as
         // `SecurityTokenServiceConfig` takes an array.
         final SecurityTokenServiceConfig stsCfg =
               new SecurityTokenServiceConfig(connCfg,
                                              signingCerts.toArray(new X509Certificate[signingCerts.size()]),
                                              null, solutionHokCfg);
         // Creates STS client
         return this.stsFactory.getSecurityTokenService(stsCfg);
      }

      /**
       * A thin instance wrapper around the static factory, so that a different
       * `SecurityTokenService` can be supplied through `TokenProvider`'s package-private
       * constructor.
       */
      static class STSFactory {
         public SecurityTokenService getSecurityTokenService(SecurityTokenServiceConfig stsCfg) {
            return DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsCfg);
         }
      }
   }

   /**
    * Turns a token into a logged-in `LinkedVcGroupRegistry` for the home LDU. It locates endpoints
    * through the lookup service, builds a `LoginSpec`, logs a `LinkedVcGroupImpl` in and registers
    * it as the registry's only startup group.
    */
   static class VcGroupsRegistryProvider {

      private final ServiceEndpointLocator serviceEndpointLocator;
      private final LinkedVcGroupFactory linkedVcGroupFactory;
      private final HomeLduFactory homeLduFactory;
      private final ConfigurationService configurationService;

      public VcGroupsRegistryProvider(LookupService lookupService, ConfigurationService configurationService) {
         this(new ServiceEndpointLocator(lookupService), new LinkedVcGroupFactory(), new HomeLduFactory(),
              configurationService);
      }

      VcGroupsRegistryProvider(ServiceEndpointLocator serviceEndpointLocator,
                               LinkedVcGroupFactory linkedVcGroupFactory,
                               HomeLduFactory homeLduFactory,
                               ConfigurationService configurationService) {
         this.serviceEndpointLocator = serviceEndpointLocator;
         this.linkedVcGroupFactory = linkedVcGroupFactory;
         this.homeLduFactory = homeLduFactory;
         this.configurationService = configurationService;
      }

      /**
       * A missing VC endpoint raises a plain `RuntimeException` before the try block. A failure
       * while creating or logging in the group raises `ServiceInitializationException` carrying
       * the VC endpoint. A missing inventory service only downgrades the spec to the VC endpoint
       * alone.
       */
      public LinkedVcGroupRegistry getLinkedVcGroupRegistry(SamlToken token,
                                                            SsoDomain domainWhichIssuedTheToken,
                                                            SolutionUserAuthenticationConfig authConfig,
                                                            String userName) {

         logger.debug("findTargetVcService for " + authConfig.getSolutionKeystoreName()
               + " solutionUser on behalf of userName = " + userName);

         // The home LDU comes from the `DsProperties` singleton, and the same LDU id is used both
         // to filter the lookup and in the endpoint descriptions.
         final String serviceHomeLdu = this.homeLduFactory.getHomeLdu();
         final PrivateKey privateKey = authConfig.getSolutionKey();

         // The VC endpoint is mandatory and throws when absent, while the inventory endpoint is
         // optional and may be null; `buildLoginSpec` handles both shapes.
         final ServiceEndpointInfo vcEndpoint = findVcServiceEndpoint(serviceHomeLdu);
         final ServiceEndpointInfo invEndpoint = findISServiceEndpoint(serviceHomeLdu);

         // login spec
         final LoginSpec loginSpec =
               buildLoginSpec(serviceHomeLdu, vcEndpoint, invEndpoint, userName,
                              token, domainWhichIssuedTheToken, privateKey, Locale.US);

         try {
            logger.debug("creating LinkedVcGroupImpl");
            final LinkedVcGroup linkedVcGroup = this.linkedVcGroupFactory.create(loginSpec);
            logger.debug("LinkedVcGroupImpl created. Logging in.");
            // The group is logged in before it is put into the registry. A group that fails to log
            // in is therefore never registered and will never be logged out later.
            linkedVcGroup.login();
            logger.debug("LinkedVcGroupImpl successfully logged in. Adding it"
                  + " to LinkedVcGroupRegistry.");

            // A new registry is built on every call, so each simulated session owns its own
            // registry and its own logged-in group.
            final LinkedVcGroupRegistry registry = new LinkedVcGroupRegistryImpl();

            final LinkedVcGroupRegistry.StartupGroupUtils utils = registry.getUtils();
            utils.addStartupLinkedVcGroup(linkedVcGroup);

            return registry;
         } catch (final Exception e) {
            // `vcEndpoint` is never null here, because `findVcServiceEndpoint` throws when it is
            // missing, so calling `toString` on it is guarded.
            final String message = "Exception occurred while locating TargetVCService "
                  + vcEndpoint.toString()
                  + " As a result session cannot be simulated, since there is no VC "
                  + "to work with. For more details see the underlying exception: "
                  + e.getMessage();
            logger.error(message, e);
            throw new ServiceInitializationException(message, vcEndpoint, e);
         }
      }

      /**
       * Both a missing registration and any lookup exception turn into a null result plus a
       * warning, so the inventory service never blocks session simulation.
       */
      private ServiceEndpointInfo findISServiceEndpoint(String serviceHomeLdu) {
         ServiceEndpointInfo invEndpoint = null;
         final String errorMsg = "No InventoryService records found in LDU " + serviceHomeLdu
               + ". Continue to work without InventoryService source."
               + " This may result in inability of DataService to collect certain types of data.";
         try {
            invEndpoint =
                  this.serviceEndpointLocator.findServiceEndpointInfo(ServiceEndpointType.IS,
                                                                      serviceHomeLdu);
            if (invEndpoint == null) {
               logger.warn(errorMsg);
            }
         } catch (Exception e) {
            logger.warn(errorMsg + " For further details see the underlying exception: " + e.getMessage(), e);
         }
         return invEndpoint;
      }

      /**
       * Unlike the inventory lookup, a missing VC registration throws here. A lookup exception is
       * not caught either, and it propagates straight out of `getLinkedVcGroupRegistry`.
       */
      private ServiceEndpointInfo findVcServiceEndpoint(String serviceHomeLdu) {
         final ServiceEndpointInfo vcEndpoint =
               this.serviceEndpointLocator.findServiceEndpointInfo(ServiceEndpointType.VC,
                                                                   serviceHomeLdu);
         if (vcEndpoint == null) {
            throw new RuntimeException("No VC records found in LDU=" + serviceHomeLdu
                  + " As a result a DataService session with logged-in "
                  + "VcService object in it cannot be simulated. Please file a SR for issue "
                  + "with the Customer Experience Improvement Program (CEIP)");
         }
         return vcEndpoint;
      }

      /**
       * Assembles the login spec for the VC in the given SSO domain. It sets the user, token,
       * private key, locale, service URL and GUID, the VMODL version, and one or two endpoint
       * descriptions depending on whether an inventory endpoint was found.
       */
      private LoginSpec buildLoginSpec(String homeLdu,
                                       ServiceEndpointInfo vcInfo,
                                       ServiceEndpointInfo invSvcInfo,
                                       String userName,
                                       SamlToken token,
                                       SsoDomain domainWhichIssuedTheToken,
                                       PrivateKey privateKey,
                                       Locale locale) {
         final SsoDomain vcSsoDomain = vcInfo.getSsoDomain();
         if (invSvcInfo != null) {
            // When an inventory endpoint is present, it must be in the same SSO domain as the VC;
            // otherwise `Validate.isTrue` throws `IllegalArgumentException` with both domains in
            // the message.
            Validate.isTrue(invSvcInfo.getSsoDomain().equals(vcSsoDomain),
                            "VC domain: " + vcSsoDomain + ", IS domanin: "
                                  + invSvcInfo.getSsoDomain());
         }

         // login spec
         final LoginSpec loginSpec = new LoginSpec();
         loginSpec.ssoDomain = vcInfo.getSsoDomain();

         loginSpec.userName = userName;
         // The token manager hands out the already acquired token for the VC's domain and records
         // which domain issued it.
         loginSpec.tokenProvider =
               new NonAcquiringTokenManager(vcSsoDomain,
                                            domainWhichIssuedTheToken,
                                            token);
         loginSpec.privateKey = privateKey;
         // `Locale.toString` produces the language-and-country form, for example `en_US` for
         // `Locale.US`, which is what `simulate` passes in.
         loginSpec.locale = locale.toString();

         loginSpec.serviceUrl = vcInfo.getServiceUrl().toString();
         loginSpec.serviceGuid = vcInfo.getServiceGuid();
         loginSpec.vmodlVersion = vmodlVersion();

         // add the endpoint info
         final ServiceEndpointEx vcEndpoint =
               ServiceEndpointEx.buildVcServiceEndpoint(vcSsoDomain,
                                                        homeLdu,
                                                        loginSpec.serviceGuid,
                                                        vcInfo.getInstanceName(),
                                                        loginSpec.serviceUrl,
                                                        vcInfo.getCertificate());
         // The inventory endpoint is tied to the VC through the VC's service GUID, passed
         // alongside the inventory service's own GUID.
         final ServiceEndpointEx invSvcEndpoint =
               invSvcInfo == null ? null
                     : ServiceEndpointEx.buildInventoryServiceEndpoint(vcSsoDomain,
                                                                       homeLdu,
                                                                       vcInfo.getServiceGuid(),
                                                                       invSvcInfo.getServiceGuid(),
                                                                       invSvcInfo.getServiceUrl().toString(),
                                                                       invSvcInfo.getCertificate());
         // The VC endpoint is always first. For example, with no inventory service the array is
         // `{vc}`, and with one it is `{vc, inventory}`.
         loginSpec.endpoints = invSvcEndpoint == null
               ? new ServiceEndpointEx[] { vcEndpoint }
               : new ServiceEndpointEx[] { vcEndpoint, invSvcEndpoint };
         return loginSpec;
      }

      /**
       * Reads the `use.unstable.vmodl` configuration property, with false as the fallback for
       * `parseBoolean`. A value of true selects `VIM_VERSION_NEWEST`; every other outcome selects
       * `VIM_VERSION_STABLE`.
       */
      private Class<?> vmodlVersion() {
         final String rawValue = configurationService.getProperty("use.unstable.vmodl");
         boolean useUnstableVmodl = StringUtil.parseBoolean(rawValue, false);
         if (useUnstableVmodl) {
            return versions.VIM_VERSION_NEWEST;
         }
         return versions.VIM_VERSION_STABLE;
      }

      /**
       * Maps the supported `ServiceEndpointType` values to lookup service product, type and
       * endpoint-type ids, and converts the first matching registration into a
       * `ServiceEndpointInfo`.
       */
      static class ServiceEndpointLocator {
         private final LookupService lookupService;

         public ServiceEndpointLocator(LookupService lookupService) {
            this.lookupService = lookupService;
         }

         public ServiceEndpointInfo findServiceEndpointInfo(ServiceEndpointType serviceType,
                                                            String serviceLdu) {
            logger.debug("findServiceEndpointInfo for serviceType={} and serviceLdu={}",
                         serviceType.name(), serviceLdu);

            final ServiceType serviceTypeDesc;
            final String endpointType;
            // VC maps to product `com.vmware.cis` type `vcenterserver` with endpoint type
            // `com.vmware.vim`. IS maps to the same product with type `cs.inventory` and endpoint
            // type `com.vmware.cis.inventory`. Any other type is rejected with
            // `IllegalStateException`.
            switch (serviceType) {
            case VC:
               serviceTypeDesc = new ServiceType("com.vmware.cis", "vcenterserver");
               endpointType = "com.vmware.vim";
               break;
            case IS:
               serviceTypeDesc = new ServiceType("com.vmware.cis", "cs.inventory");
               endpointType = "com.vmware.cis.inventory";
               break;
            default:
               throw new IllegalStateException("BUG: findServiceEndpointInfo() for unsupported"
                                                     + " type: " + serviceType);
            }
            final Info svcInfo = findServiceInLdu(serviceTypeDesc, serviceLdu);
            final ServiceEndpointInfo endpointInfo;
            // A registration without the requested endpoint type is not treated as absent:
            // `findEndpoint` throws, and only a missing registration gives null.
            if (svcInfo != null) {
               // we found the target service in LDU
               final Endpoint svcEndpoint = findEndpoint(svcInfo, endpointType);
               // A registration that carries no SSO domain is treated as belonging to the local
               // domain.
               final SsoDomain ssoDomain =
                     LookupUtil.getSsoDomain(svcInfo).orElse(SsoDomain.getLocal());
               final String instanceName =
                     getServiceAttr(svcInfo, "com.vmware.vim.vcenter.instanceName");

               // The certificate is passed as null, so the endpoint descriptions built later in
               // `buildLoginSpec` receive a null certificate from this source.
               endpointInfo =
                     new ServiceEndpointInfo(ssoDomain, serviceType,
                           svcInfo.getServiceId(), instanceName,
                           svcEndpoint.getUrl(), null);
            } else {
               // service not registered
               endpointInfo = null;
            }
            return endpointInfo;
         }

         /**
          * Searches across all SSO domains for registrations of the given type on the given node.
          * A null answer is treated like an empty one, and no match gives null after a warning.
          */
         private Info findServiceInLdu(ServiceType serviceType,
                                       String lduGuid) {
            final Filter filterCriteria = new Filter();
            filterCriteria.setServiceType(serviceType);
            filterCriteria.setNodeId(lduGuid);
            filterCriteria.setSearchAllSsoDomains(true);
            Info[] foundServices =
                  this.lookupService.getServiceRegistrationInfos(filterCriteria);

            foundServices = foundServices == null ? new Info[0] : foundServices;

            logger.debug("LookupService returned {} services for filterCriteria={}",
                         foundServices.length, filterCriteria);

            Info result = null;
            if (foundServices.length == 0) {
               logger.warn("No services found while searching for service {}:{}"
                     + " - LookupService returned empty list. For further "
                     + "details look in LookupService logs.",
                           serviceType.getProduct(), serviceType.getType());
            } else {
               // When several registrations match, the first one returned by the lookup service is
               // used and the others are ignored.
               result = foundServices[0];
               logger.debug("Found service with nodeId={} that matches lduGuid={}.", result.getNodeId(),
                            lduGuid);
            }
            return result;
         }

         /**
          * Gets the {@link Endpoint} object for specific type from the supplied
          * {@link Info} object.
          *
          * @param serviceInfo Service info to search endpoint from
          * @param soughtEndpointTypeId Type of endpoint to get
          * @return The endpoint for provided type
          */
         private static Endpoint findEndpoint(Info serviceInfo, String soughtEndpointTypeId) {
            final Endpoint[] endpoints = serviceInfo.getServiceEndpoints();
            if (endpoints != null) {
               for (final Endpoint endpoint : endpoints) {
                  final String currentEndpointTypeId = endpoint.getEndpointType().getType();
                  if (soughtEndpointTypeId.equals(currentEndpointTypeId)) {
                     return endpoint;
                  }
               }
            }
            // Reached both when the registration has no endpoints at all and when none has the
            // sought type id; the message names the service id so the registration can be found.
            throw new RuntimeException("Can't find endpoint type '" + soughtEndpointTypeId + "' in "
                  + serviceInfo.getClass().getSimpleName() + " " + serviceInfo.getServiceId());
         }

         /**
          * Gets the value of specific attribute for the service.
          *
          * @param info {@link Info} object.
          * @param key Name of the attribute
          * @return Value of the attribute with provided key.
          */
         static String getServiceAttr(Info info, String key) {
            // Returns the value of the first attribute whose key matches and whose value is
            // non-null. A null `info`, a null attribute list or no such attribute gives null, as
            // does a key whose values are all null.
            if (info != null && info.getServiceAttributes() != null) {
               for (final Attribute serviceAttribute : info.getServiceAttributes()) {
                  if (key.equals(serviceAttribute.getKey())) {
                     if (serviceAttribute.getValue() != null) {
                        return serviceAttribute.getValue();
                     }
                  }
               }
            }
            return null;
         }
      }

      /**
       * Instance wrapper around the `LinkedVcGroupImpl` constructor, so another `LinkedVcGroup`
       * can be supplied through the package-private constructor of `VcGroupsRegistryProvider`.
       */
      static class LinkedVcGroupFactory {
         public LinkedVcGroup create(LoginSpec loginSpec) throws Exception {
            return new LinkedVcGroupImpl(loginSpec);
         }
      }

      /**
       * Instance wrapper around the `DsProperties` singleton, so the home LDU source can be
       * replaced through the package-private constructor.
       */
      static class HomeLduFactory {
         public String getHomeLdu() {
            return DsProperties.getInstance().getHomeLdu();
         }
      }

   }

   /**
    * Thrown by `getLinkedVcGroupRegistry` when the VC group cannot be created or logged in. It
    * keeps the endpoint that was being used, so callers can tell which VC failed.
    */
   public static class ServiceInitializationException extends RuntimeException {
      private static final long serialVersionUID = 1L;
      /**
       * May be null when built through the two-argument constructor with a null endpoint; the
       * registry provider always passes its located VC endpoint.
       */
      private final ServiceEndpointInfo _serviceEndpointInfo;

      public ServiceInitializationException(String message, ServiceEndpointInfo serviceEndpointInfo) {
         super(message);
         _serviceEndpointInfo = serviceEndpointInfo;
      }

      public ServiceInitializationException(String message, ServiceEndpointInfo serviceEndpointInfo,
                                            Throwable cause) {
         super(message, cause);
         _serviceEndpointInfo = serviceEndpointInfo;
      }

      public ServiceEndpointInfo getServiceEndpointInfo() {
         return _serviceEndpointInfo;
      }
   }

}
