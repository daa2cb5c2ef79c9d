// Stand-in for the vAPI protocol library: an open connection.
package com.vmware.vapi.protocol;

import com.vmware.vapi.core.ApiProvider;

/**
 * A connection whose API provider forwards calls to the server.
 */
public class ProtocolConnection {

   private final ApiProvider _apiProvider;

   public ProtocolConnection(ApiProvider apiProvider) {
      _apiProvider = apiProvider;
   }

   public ApiProvider getApiProvider() {
      return _apiProvider;
   }
}
