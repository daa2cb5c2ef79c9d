// Stand-in for the VMOMI client library: the plain HTTP settings holder.
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.security.KeyStore;

/**
 * Holds HTTP connection settings.
 */
public class HttpConfigurationImpl implements HttpConfiguration {

   private KeyStore _trustStore;
   private boolean _checkStaleConnection;
   private int _timeoutMs;

   @Override
   public void setTrustStore(KeyStore trustStore) {
      _trustStore = trustStore;
   }

   @Override
   public void setCheckStaleConnection(boolean checkStaleConnection) {
      _checkStaleConnection = checkStaleConnection;
   }

   @Override
   public void setTimeoutMs(int timeoutMs) {
      _timeoutMs = timeoutMs;
   }
}
