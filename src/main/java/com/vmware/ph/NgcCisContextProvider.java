/*
 * Builds a CisContext on every call to getCisContext from the lookup service URL, the keystore and
 * the solution certificate and key held by the non-read-only authentication config. Nothing is
 * cached, so each call reads the current URL, keystore and credentials afresh. URI.create throws
 * IllegalArgumentException if the lookup service URL is not a valid URI.
 */
package com.vmware.ph;

import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationConfig;
import com.vmware.ph.phservice.common.cis.CisContext;
import com.vmware.ph.phservice.common.cis.CisContextBuilder;
import com.vmware.ph.phservice.common.cis.CisContextProvider;
import com.vmware.vise.vim.commons.ssl.KeystoreService;
import com.vmware.vise.vim.lookup.LookupService;

import java.net.URI;

/**
 * Provides the context for solution user SSO authentication for read-write CIS
 * APIs.
 */
public class NgcCisContextProvider implements CisContextProvider {

   /**
    * The certificate and the key both come from this one config, which is read twice on each call.
    */
   private final SolutionUserAuthenticationConfig _nonReadOnlyAuthenticationConfig;
   private final KeystoreService _keystoreService;
   private final LookupService _lookupService;

   public NgcCisContextProvider(
         SolutionUserAuthenticationConfig nonReadOnlyAuthenticationConfig,
         KeystoreService keystoreService,
         LookupService lookupService) {
      _nonReadOnlyAuthenticationConfig = nonReadOnlyAuthenticationConfig;
      _keystoreService = keystoreService;
      _lookupService = lookupService;
   }

   @Override
   public CisContext getCisContext() {
      return CisContextBuilder.forCis(
            URI.create(_lookupService.getServiceUrl()),
            _keystoreService.getKeyStore())
            .withSsoSolutionUser(_nonReadOnlyAuthenticationConfig
                  .getSolutionCertificate(),
               _nonReadOnlyAuthenticationConfig.getSolutionKey())
            .build();
   }
}
