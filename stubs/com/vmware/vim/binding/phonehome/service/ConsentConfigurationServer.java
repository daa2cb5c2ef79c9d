// Stand-in for the Consent Configuration Service server: one in-memory service per URI for the life of the process.
package com.vmware.vim.binding.phonehome.service;

import com.vmware.vim.binding.phonehome.data.ConsentConfigurationData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.exception.RemoteException;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;

import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps the consent, not accepted at first. Only signed calls are served.
 */
public final class ConsentConfigurationServer {

   private static final ConcurrentMap<URI, ConsentConfigurationServer> _servers = new ConcurrentHashMap<>();

   private volatile boolean _consentAccepted;

   private ConsentConfigurationServer() {
   }

   public static ConsentConfigurationServer at(URI uri) {
      return _servers.computeIfAbsent(uri, u -> new ConsentConfigurationServer());
   }

   /**
    * A stub of this service for the client.
    */
   public ConsentConfigurationService createStub(Client client, ManagedObjectReference ref) {
      // The reference is ignored, so all stubs for a URI share one consent state; real VMOMI stubs
      // call the object the reference names.
      return new CcsStub(client);
   }

   private final class CcsStub implements ConsentConfigurationService, Stub {

      private final Client _client;
      private volatile RequestContextImpl _requestContext;

      CcsStub(Client client) {
         _client = client;
      }

      @Override
      public void _setRequestContext(RequestContextImpl requestContext) {
         _requestContext = requestContext;
      }

      @Override
      public ConsentConfigurationData get() {
         checkCall();
         ConsentConfigurationData consentData = new ConsentConfigurationData();
         consentData.setConsentAccepted(_consentAccepted);
         return consentData;
      }

      @Override
      public void set(ConsentConfigurationData consentData) {
         checkCall();
         _consentAccepted = Boolean.TRUE.equals(consentData.getConsentAccepted());
      }

      @Override
      public void validatePrivilegeForSet() {
         checkCall();
      }

      private void checkCall() {
         if (_client.isShutdown()) {
            throw new RemoteException("The client has been shut down");
         }
         RequestContextImpl requestContext = _requestContext;
         // Only the presence of sign info is checked, not the token itself, which the real service
         // validates.
         if (requestContext == null || requestContext.getSignInfo() == null) {
            throw new SecurityError("The request is not signed with a SAML token");
         }
      }
   }
}
