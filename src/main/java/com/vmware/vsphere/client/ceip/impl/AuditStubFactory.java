/*
 * Builds a client stub for the local analytics Audit API. It opens a vAPI connection to a fixed
 * localhost endpoint and takes the current session's SAML token and private key for the local SSO
 * domain. It wraps these in a SAML security context and creates the stub with that configuration.
 * A local SSO domain that cannot be found is turned into a DataAgentProxyException that carries a
 * message id rather than readable text.
 */
package com.vmware.vsphere.client.ceip.impl;

import com.vmware.analytics.local.vapi.client.Audit;
import com.vmware.sso.tokenmgmt.SsoDomainHelper;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.cis.authn.ProtocolFactory;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.protocol.ProtocolConnection;
import com.vmware.vcenter.apigw.api.sso.SsoDomainNotFoundException;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vise.vim.commons.sso.AuthSessionUtil;
import com.vmware.vsphere.client.ceip.exception.DataAgentProxyException;

import java.net.URI;
import java.security.PrivateKey;

/**
 * Creates SAML-authenticated stubs for the local analytics audit service.
 */
public class AuditStubFactory {

   /**
    * Message id, not display text, given to DataAgentProxyException when the local SSO domain
    * lookup fails.
    */
   private static final String TELEMETRY_ENDPOINT_ERROR = "ceip.dialog.payload.telemetry.endpoint.error";

   private static final String ANALYTICS_VAPI_URI = "http://localhost:1080/analytics/vapi";
   private static final String ANALYTICS_SERVICE_RESPONSE_ERROR = "ceip.dialog.payload.analytics.service.response.error";

   /**
    * Package-private, so instances can only be created from within this package.
    */
   AuditStubFactory() {

   }

   public Audit createAuditStub() {
      try {
         // Every call opens a new protocol connection, so each stub has its own provider and
         // security context.
         StubFactory stubFactory = new StubFactory(connectProtocol().getApiProvider());

         SamlTokenEx samlTokenEx = AuthSessionUtil.getSsoTokenEx(SsoDomainHelper.getLocal());
         SamlToken samlToken = samlTokenEx.getToken();
         // A token without a private key yields null here, and null is passed on to the security
         // context as it is.
         PrivateKey privateKey = samlTokenEx.getPrivateKey().orElse(null);
         ExecutionContext.SecurityContext samlSecurityContext = SecurityContextFactory
               .createSamlSecurityContext(samlToken, privateKey);

         StubConfiguration stubConfiguration = new StubConfiguration(samlSecurityContext);

         return stubFactory.createStub(Audit.class, stubConfiguration);
      } catch (SsoDomainNotFoundException e) {
         throw new DataAgentProxyException(TELEMETRY_ENDPOINT_ERROR);
      }
   }

   private ProtocolConnection connectProtocol() {
      URI vapiUri = URI.create(ANALYTICS_VAPI_URI);
      ProtocolFactory protocolFactory = new ProtocolFactory();
      // The connection uses the http scheme with the full fixed URL as its address.
      return protocolFactory.getInsecureConnection("http", vapiUri.toString());
   }
}
