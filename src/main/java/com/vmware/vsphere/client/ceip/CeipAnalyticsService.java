package com.vmware.vsphere.client.ceip;

/**
 * The main interface of the CEIP Analytics service.
 */
public interface CeipAnalyticsService {
   
   /**
    * Provides the collected audit data.
    *
    * @return the audit data
    */
   String getAuditData();

}
