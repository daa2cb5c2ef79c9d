// Stand-in for the VMOMI client library: a client of the in-process Consent Configuration Service at a URI.
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.phonehome.service.ConsentConfigurationServer;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;

/**
 * Gives stubs of the service at its URI until it is shut down.
 */
public final class Client {

   private final ConsentConfigurationServer _server;
   private volatile boolean _shutdown;

   private Client(URI uri) {
      _server = ConsentConfigurationServer.at(uri);
   }

   public <T extends ManagedObject> T createStub(Class<T> type, ManagedObjectReference ref) {
      return type.cast(_server.createStub(this, ref));
   }

   public boolean isShutdown() {
      return _shutdown;
   }

   public void shutdown() {
      _shutdown = true;
   }

   /**
    * Creates clients.
    */
   public static final class Factory {

      private Factory() {
      }

      public static Client createClient(URI uri, Class<?> version, VmodlContext vmodlContext,
            HttpClientConfiguration httpClientConfiguration) {
         return new Client(uri);
      }
   }
}
