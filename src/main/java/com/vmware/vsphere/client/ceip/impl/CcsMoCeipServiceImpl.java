/*
 * Implements CeipService against the Consent Configuration Service over VMOMI. Each public call
 * first finds that service's SDK endpoint for the local node through the lookup service and turns
 * its URL into a sidecar URL. When nothing is found, the calls fall back: the user counts as
 * unauthorized, consent reads as false, writes are skipped and the service reports inactive.
 * Otherwise a new client is built with a lazily created VMODL context and keystore-based HTTP
 * settings. A stub for a fixed managed object id is signed with the session's SAML token and key,
 * one remote call is made, and the client is shut down in finally. Errors are logged, not
 * rethrown.
 */
package com.vmware.vsphere.client.ceip.impl;

import com.vmware.sso.tokenmgmt.SsoDomainHelper;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.phonehome.data.ConsentConfigurationData;
import com.vmware.vim.binding.phonehome.service.ConsentConfigurationService;
import com.vmware.vim.binding.phonehome.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vise.util.sidecar.SidecarUrlService;
import com.vmware.vise.vim.commons.ssl.KeystoreService;
import com.vmware.vise.vim.commons.sso.AuthSessionUtil;
import com.vmware.vise.vim.lookup.LookupService;
import com.vmware.vise.vim.lookup.LookupUtil;
import com.vmware.vsphere.client.ceip.CeipService;
import com.vmware.vsphere.client.ceip.util.CeipUtil;

import java.net.URI;
import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the CEIP service that communicates with the Consent
 * Configuration Service.
 */
public class CcsMoCeipServiceImpl implements CeipService {

   /**
    * Endpoint type and protocol that make up the lookup filter in findCcsSdkUri.
    */
   static final String CCS_MO_SDK_ENDPOINT_TYPE = "com.vmware.ph.ceip.sdk";
   static final String CCS_MO_SDK_ENDPOINT_PROTOCOL = "vmomi";

   /**
    * Fixed managed object id; combined with the WSDL type name, it forms the reference every stub
    * targets.
    */
   private static final String CCS_MO_ID = "ccService";
   /**
    * Applied as the HTTP timeout of every client built in createCcsClient.
    */
   private static final int VLSI_CLIENT_TIMEOUT_MS = 180000; // 3mins
   private static final Logger _logger = LoggerFactory.getLogger(CcsMoCeipServiceImpl.class);

   private final LookupService _lookupService;
   private final KeystoreService _keystoreService;
   private final NodeIdProvider _nodeIdProvider;
   private final SidecarUrlService _sidecarUrlService;

   // Initialized on demand unless provided through the constructor.
   private VmodlContext _vmodlContext;

   /**
    * Kept as a separate object so the node id source can be supplied through the package-private
    * constructor.
    */
   static class NodeIdProvider {
      public String getNodeId(LookupService lookupService) {
         return lookupService.getLocalHostNodeId();
      }
   }

   public CcsMoCeipServiceImpl(LookupService lookupService, KeystoreService keystoreService,
         final SidecarUrlService sidecarUrlService) {
      // Passes a null context, so the VMODL context is built on the first client creation.
      this(lookupService, keystoreService, new NodeIdProvider(), null, sidecarUrlService);
   }

   /**
    * A non-null vmodlContext given here is used as it is, and initVmodlContext will not replace
    * it.
    */
   CcsMoCeipServiceImpl(LookupService lookupService, KeystoreService keystoreService, NodeIdProvider nodeIdProvider,
         VmodlContext vmodlContext, final SidecarUrlService sidecarUrlService) {
      _lookupService = lookupService;
      _keystoreService = keystoreService;
      _nodeIdProvider = nodeIdProvider;
      _vmodlContext = vmodlContext;
      _sidecarUrlService = sidecarUrlService;
   }

   @Override
   public boolean isUserCeipAuthorized() {
      URI ccsSdkUri = findCcsSdkUri();
      if (ccsSdkUri == null) {
         _logger.info("Consent Configuration Service cannot be discovered. User is considered unauthorized");
         return false;
      }

      // The client is created for this call only and shut down in finally on every path, including
      // when building the stub fails.
      Client ccsClient = createCcsClient(ccsSdkUri);
      try {
         ConsentConfigurationService ccs = createAuthenticatedCcsStub(ccsClient);
         ccs.validatePrivilegeForSet(); // throws SecurityError if cannot
                                        // change
         return true;
      } catch (SecurityError error) {
         // SecurityError is caught before the general Exception so that a missing privilege is
         // logged at info level and kept apart from connection or token failures.
         _logger.info("The current user does not have permissions to change CEIP. {}", error.getMessage());
         return false;
      } catch (Exception e) {
         _logger.warn("Failed to obtain a ConsentConfigurationService client stub.", e);
         return false;
      } finally {
         ccsClient.shutdown();
      }
   }

   @Override
   public boolean isCollectionEnabled() {
      URI ccsSdkUri = findCcsSdkUri();
      if (ccsSdkUri == null) {
         _logger.info("Consent Configuration Service cannot be discovered. Consent is considered 'false'.");
         return false;
      }

      // Starts false so that any failure, including token lookup or the remote read, reports
      // consent as not accepted instead of throwing.
      boolean isConsentAccepted = false;
      Client ccsClient = createCcsClient(ccsSdkUri);
      try {
         ConsentConfigurationService ccs = createAuthenticatedCcsStub(ccsClient);
         ConsentConfigurationData ccData = ccs.get();
         _logger.debug("Consent data read from Consent Configuration Service {}", ccData);
         // Whether the returned data counts as accepted is decided by CeipUtil, not here.
         isConsentAccepted = CeipUtil.isCeipConsentAccepted(ccData);
      } catch (Exception e) {
         _logger.warn("Failed to read consent data.", e);
      } finally {
         ccsClient.shutdown();
      }

      return isConsentAccepted;
   }

   @Override
   public void setCollectionEnabled(boolean enabled) {
      URI ccsSdkUri = findCcsSdkUri();
      if (ccsSdkUri == null) {
         _logger.info("Consent Configuration Service cannot be discovered. Current consent will not be changed.");
         return;
      }

      Client ccsClient = createCcsClient(ccsSdkUri);
      try {
         ConsentConfigurationService ccs = createAuthenticatedCcsStub(ccsClient);
         _logger.debug("Setting consent accepted state to '{}'.", enabled);
         // Any failure from here on is only logged, so callers cannot tell whether the write
         // reached the service.
         ConsentConfigurationData ccData = CeipUtil.createConsentConfigurationDataForConsentState(enabled);
         ccs.set(ccData);
      } catch (Exception e) {
         _logger.warn("Failed to write consent data.", e);
      } finally {
         ccsClient.shutdown();
      }
   }

   @Override
   public boolean isActive() {
      URI ccsSdkUri = findCcsSdkUri();
      // Only checks that the endpoint can be discovered; the service itself is not contacted, so
      // true does not promise that later calls succeed.
      boolean isActive = ccsSdkUri != null;
      _logger.debug("The active state for {} is '{}'.", CcsMoCeipServiceImpl.class.getSimpleName(), isActive);
      return isActive;
   }

   Client createCcsClient(URI ccsSdkUri) {
      // The context must exist before the factory call because it is passed in; it is created here
      // on first use.
      initVmodlContext();
      return Client.Factory.createClient(ccsSdkUri, // uri
            version1.class, // VMODL version
            _vmodlContext, // VMODL context
            createCcsClientHttpConfiguration(_keystoreService)); // HTTP
                                                                 // configuration
   }

   ConsentConfigurationService createAuthenticatedCcsStub(Client ccsClient) throws Exception {
      // A token with no private key gives null, and addAuthenticationToStub then leaves the stub
      // without signing.
      SamlTokenEx samlTokenEx = AuthSessionUtil.getSsoTokenEx(SsoDomainHelper.getLocal());
      SamlToken samlToken = samlTokenEx.getToken();
      PrivateKey privateKey = samlTokenEx.getPrivateKey().orElse(null);
      return createConsentConfigurationServiceStub(ccsClient, samlToken, privateKey);
   }

   private URI findCcsSdkUri() {
      // The node id limits the lookup to the registration on the local node.
      String nodeId = _nodeIdProvider.getNodeId(_lookupService);

      // create a filter for the service registration
      ServiceRegistration.EndpointType ccsEndpointType = new ServiceRegistration.EndpointType(
            CCS_MO_SDK_ENDPOINT_PROTOCOL, CCS_MO_SDK_ENDPOINT_TYPE);
      ServiceRegistration.Filter filter = new ServiceRegistration.Filter();
      filter.setNodeId(nodeId);
      filter.setEndpointType(ccsEndpointType);

      // query for the service registration information
      ServiceRegistration.Info[] serviceInfos = _lookupService.getServiceRegistrationInfos(filter);
      // Null or empty results give a null URI, which every caller treats as the service not being
      // discovered.
      if (serviceInfos == null || serviceInfos.length == 0) {
         return null;
      }

      // only one result should be returned, since no other query parameters are
      // used
      ServiceRegistration.Info ccsInfo = serviceInfos[0];
      // The endpoint is picked by type from the first registration; if that registration has no
      // such endpoint, the method returns null.
      ServiceRegistration.Endpoint ccsEndpoint = LookupUtil.getEndpoint(ccsInfo, ccsEndpointType.getType());

      URI ccsEndpointUri = null;
      if (ccsEndpoint != null) {
         // retrieving the sidecar URL
         ccsEndpointUri = _sidecarUrlService.createSidecarUrl(ccsEndpoint.getUrl(),
               SidecarUrlService.CertificateAuthority.VECS);
      }

      // Null unless an endpoint was found and converted into a sidecar URL backed by the VECS
      // certificate authority.
      return ccsEndpointUri;
   }

   private void initVmodlContext() {
      // Built once and then reused by every later client; a context given to the constructor is
      // kept.
      if (_vmodlContext != null) {
         return;
      }

      ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
      try {
         // Each binding package is loaded while the context class loader is the one that holds its
         // classes: phonehome through ConsentConfigurationService's loader, lookup through
         // ServiceRegistration's loader.
         Thread.currentThread().setContextClassLoader(ConsentConfigurationService.class.getClassLoader());
         VmodlContext ctx = VmodlContext.createContext(new String[] { "com.vmware.vim.binding.phonehome" }, true);
         Thread.currentThread().setContextClassLoader(ServiceRegistration.class.getClassLoader());
         ctx.loadVmodlPackages(new String[] { "com.vmware.vim.binding.lookup" }, true);
         _vmodlContext = ctx;
      } finally {
         // The caller's loader is restored even if creation throws; _vmodlContext then stays null,
         // so the next call tries again.
         Thread.currentThread().setContextClassLoader(originalClassLoader);
      }
   }

   private ConsentConfigurationService createConsentConfigurationServiceStub(Client ccsClient, SamlToken samlToken,
         PrivateKey privateKey) throws Exception {
      // Needed because the package-visible createAuthenticatedCcsStub can receive a client that
      // was not built by createCcsClient.
      initVmodlContext();

      // Create a MOR for CCS with the built-in CCS moid and the WSDL name for
      // the MO type.
      String ccsWsdlName = _vmodlContext.getVmodlTypeMap().getVmodlType(ConsentConfigurationService.class)
            .getWsdlName();
      // The reference type is the WSDL name that the context maps to ConsentConfigurationService,
      // so createStub can map it back to the same class.
      ManagedObjectReference ccsMoRef = new ManagedObjectReference(ccsWsdlName, CCS_MO_ID);
      ConsentConfigurationService ccs = createStub(ccsClient, _vmodlContext, ccsMoRef);
      addAuthenticationToStub(ccs, samlToken, privateKey);
      return ccs;
   }

   private static <T extends ManagedObject> T createStub(Client ccsClient, VmodlContext vmodlContext,
         ManagedObjectReference moRef) throws Exception {
      // create a stub
      VmodlType vmodlType = vmodlContext.getVmodlTypeMap().getVmodlType(moRef.getType());
      // The stub class is resolved from the reference's type name through the same context.
      Class<T> typeClass = vmodlType.getTypeClass();
      T managedObject = null;

      // NOTE: swap the context classloader before creating the stub to
      // ensure the generated stub class definitions are included in the
      // CreateStub search
      ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
      try {
         Thread.currentThread().setContextClassLoader(CcsMoCeipServiceImpl.class.getClassLoader());
         managedObject = ccsClient.createStub(typeClass, moRef);
      } finally {
         // The caller's context class loader is restored whether or not stub creation throws.
         Thread.currentThread().setContextClassLoader(originalClassLoader);
      }

      return managedObject;
   }

   private static <T extends ManagedObject> void addAuthenticationToStub(T stub, SamlToken samlToken,
         PrivateKey privateKey) {
      // If either the token or the key is missing, the stub keeps no sign info and its requests go
      // out unsigned.
      if (samlToken == null || privateKey == null) {
         return;
      }

      // The sign info pairs the private key with the token and is set on this stub's request
      // context, so each request through the stub carries it.
      RequestContextImpl requestContext = new RequestContextImpl();
      SignInfoImpl signInfo = new SignInfoImpl(privateKey, samlToken);
      requestContext.setSignInfo(signInfo);
      ((Stub) stub)._setRequestContext(requestContext);
   }

   private static HttpClientConfiguration createCcsClientHttpConfiguration(KeystoreService keystoreService) {
      // setup configuration based on defaults
      HttpConfiguration httpConfig = new HttpConfigurationImpl();
      // Server certificates are checked against the key store from the keystore service.
      httpConfig.setTrustStore(keystoreService.getKeyStore());
      // Pooled connections are checked for staleness before reuse.
      httpConfig.setCheckStaleConnection(true);
      httpConfig.setTimeoutMs(VLSI_CLIENT_TIMEOUT_MS);

      HttpClientConfiguration httpClientConfig = HttpClientConfiguration.Factory.newInstance();
      // The HTTP settings are wrapped into the client configuration that Client.Factory expects.
      httpClientConfig.setHttpConfiguration(httpConfig);
      return httpClientConfig;
   }

}
