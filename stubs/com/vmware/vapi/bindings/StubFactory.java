// Stand-in for the vAPI bindings: stubs that forward each call to the API provider.
package com.vmware.vapi.bindings;

import com.vmware.vapi.core.ApiProvider;

import java.lang.reflect.Proxy;

/**
 * Creates stubs of service interfaces.
 */
public class StubFactory {

   private final ApiProvider _apiProvider;

   public StubFactory(ApiProvider apiProvider) {
      _apiProvider = apiProvider;
   }

   /**
    * Each call of the stub becomes the operation of the same name on the service named by the
    * interface, with the configuration's security context.
    */
   public <T> T createStub(Class<T> serviceInterface, StubConfiguration config) {
      return serviceInterface.cast(Proxy.newProxyInstance(serviceInterface.getClassLoader(),
            new Class<?>[] { serviceInterface }, (proxy, method, args) -> _apiProvider
                  .invoke(serviceInterface.getName(), method.getName(), config.getSecurityContext())));
   }
}
