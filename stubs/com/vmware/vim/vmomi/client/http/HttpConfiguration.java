// Stand-in for the VMOMI client library: HTTP settings; calls stay in-process, so they only describe the connection.
package com.vmware.vim.vmomi.client.http;

import java.security.KeyStore;

/**
 * HTTP connection settings.
 */
public interface HttpConfiguration {

   void setTrustStore(KeyStore trustStore);

   void setCheckStaleConnection(boolean checkStaleConnection);

   void setTimeoutMs(int timeoutMs);
}
