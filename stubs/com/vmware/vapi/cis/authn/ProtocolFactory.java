// Stand-in for the vAPI protocol library: connects to the in-process analytics service at a URL.
package com.vmware.vapi.cis.authn;

import com.vmware.analytics.local.vapi.client.AnalyticsServer;
import com.vmware.vapi.protocol.ProtocolConnection;

/**
 * Opens protocol connections.
 */
public class ProtocolFactory {

   public ProtocolConnection getInsecureConnection(String protocol, String url) {
      return new ProtocolConnection(AnalyticsServer.at(url));
   }
}
