/*
 * Passes audit data requests to a DataAppAgentProxy and returns its result unchanged, adding no
 * logic of its own.
 */
package com.vmware.vsphere.client.ceip.impl;

import com.vmware.vsphere.client.ceip.CeipAnalyticsService;

public class CeipAnalyticsServiceImpl implements CeipAnalyticsService {

   private final DataAppAgentProxy _dataAppAgentProxy;

   public CeipAnalyticsServiceImpl(DataAppAgentProxy dataAppAgentProxy) {
      _dataAppAgentProxy = dataAppAgentProxy;
   }

   @Override
   public String getAuditData() {
      return _dataAppAgentProxy.getAuditData();
   }

}
