/*
 * Lazily builds one VimContext and caches it in a volatile field guarded by double-checked
 * locking. To find the target VC service it opens a simulated session with the non-read-only
 * solution user config, reads the linked VC group registry and picks the VC matching the local
 * node id, then closes the simulated request. The context combines the lookup service URL, the
 * keystore, that VC's instance UUID and SDK URI, and the solution certificate and key. When no VC
 * service is found, null is returned and nothing is cached, so the next call repeats the whole
 * lookup.
 */
package com.vmware.ph;

import com.vmware.ph.ceip.authentication.DsSessionSimulator;
import com.vmware.ph.ceip.authentication.SessionSimulationException;
import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationConfig;
import com.vmware.ph.phservice.common.vim.VimContext;
import com.vmware.ph.phservice.common.vim.VimContextBuilder;
import com.vmware.ph.phservice.common.vim.VimContextProvider;
import com.vmware.vcenter.apigw.api.sso.ServicePrincipal;
import com.vmware.vise.vim.commons.VimSessionUtil;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.ssl.KeystoreService;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.lookup.LookupService;
import com.vmware.vsphere.client.ceip.util.Utils;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the context for solution user SSO authentication for read-write VIM
 * APIs.
 */
public class NgcVimContextProvider implements VimContextProvider {

   private static final Logger _logger = LoggerFactory
         .getLogger(NgcVimContextProvider.class);

   private final DsSessionSimulator _sessionSimulator;
   private final ServicePrincipal _servicePrincipal;
   private final SolutionUserAuthenticationConfig _nonReadOnlyAuthenticationConfig;
   private final KeystoreService _keystoreService;
   private final LookupService _lookupService;

   /**
    * _lock makes concurrent first callers build the context one at a time. Because _vimContext is
    * volatile, readers that skip the lock still see a fully built object.
    */
   private final Object _lock = new Object();
   private volatile VimContext _vimContext;

   public NgcVimContextProvider(
         DsSessionSimulator sessionSimulator,
         ServicePrincipal servicePrincipal,
         SolutionUserAuthenticationConfig nonReadOnlyAuthenticationConfig,
         KeystoreService keystoreService,
         LookupService lookupService) {
      _sessionSimulator = sessionSimulator;
      _servicePrincipal = servicePrincipal;
      _nonReadOnlyAuthenticationConfig = nonReadOnlyAuthenticationConfig;
      _keystoreService = keystoreService;
      _lookupService = lookupService;
   }

   @Override
   public VimContext getVimContext() {
      // Fast path: once the field is set it is returned without locking. The second check inside
      // the lock stops a thread that was waiting on the lock from building again.
      if (_vimContext == null) {
         synchronized (_lock) {
            if (_vimContext == null) {
               _vimContext = buildVimContext();
            }
         }
      }
      return _vimContext;
   }

   /**
    * Yields null for a null service, though buildVimContext returns before calling this when the
    * service is null.
    */
   private static URI getVcSdkUri(VcService vcService) {
      URI vcSdkUri = null;
      if (vcService != null) {
         vcSdkUri = URI.create(vcService.getServiceUrl());
      }
      return vcSdkUri;
   }

   private static String getVcInstanceUuid(VcService vcService) {
      String vcInstanceUuid = null;
      if (vcService != null) {
         vcInstanceUuid = vcService.getServiceGuid();
      }

      return vcInstanceUuid;
   }

   private VimContext buildVimContext() {
      VcService vcService = getTargetVc();
      if (vcService == null) {
         return null;
      }

      return VimContextBuilder
            .forVim(
                  URI.create(_lookupService.getServiceUrl()),
                  _keystoreService.getKeyStore())
            .withVcInstanceUuid(getVcInstanceUuid(vcService))
            .withVcSdkUri(getVcSdkUri(vcService))
            .withSsoSolutionUser(_nonReadOnlyAuthenticationConfig
                  .getSolutionCertificate(),
               _nonReadOnlyAuthenticationConfig.getSolutionKey())
            .build();
   }

   private VcService getTargetVc() {
      HttpServletRequest request = null;
      VcService targetVc = null;

      try {
         // The registry and node id lookups all run between simulate and the close in the finally
         // block, inside the simulated session.
         request = _sessionSimulator.simulate(
               _nonReadOnlyAuthenticationConfig, "solution_user_vim_context_provider_simulation");
         final LinkedVcGroupRegistry vcGroupRegistry = VimSessionUtil
               .getLinkedVcGroupRegistry();
         final String lduGuid = this._lookupService
               .getLocalHostNodeId();
         targetVc = Utils.getVcService(vcGroupRegistry, lduGuid);
      } catch (RuntimeException | SessionSimulationException e) {
         _logger.debug(
               "Failed to acquire VC Service. Cannot get VC SDK URL.", e);
         return targetVc;
      } finally {
         // Runs on success and on failure. request is still null when simulate itself threw, and
         // close is called with it anyway.
         _sessionSimulator.close(request);
      }

      return targetVc;
   }
}
