// Stand-in for the host platform's service endpoint description.
package com.vmware.vise.vim.commons.vcservice;

import com.vmware.sso.tokenmgmt.SsoDomain;

import java.security.cert.X509Certificate;

/**
 * An endpoint of a vCenter or of its inventory service, tied to an LDU and to the vCenter's
 * instance UUID.
 */
public class ServiceEndpointEx {

   public final String url;
   private final String _lduGuid;
   private final String _instanceUuid;

   private ServiceEndpointEx(String lduGuid, String instanceUuid, String url) {
      _lduGuid = lduGuid;
      _instanceUuid = instanceUuid;
      this.url = url;
   }

   public static ServiceEndpointEx buildVcServiceEndpoint(SsoDomain ssoDomain, String lduGuid, String serviceGuid,
         String instanceName, String url, X509Certificate certificate) {
      return new ServiceEndpointEx(lduGuid, serviceGuid, url);
   }

   public static ServiceEndpointEx buildInventoryServiceEndpoint(SsoDomain ssoDomain, String lduGuid,
         String vcInstanceUuid, String serviceGuid, String url, X509Certificate certificate) {
      return new ServiceEndpointEx(lduGuid, vcInstanceUuid, url);
   }

   public String getLduGuid() {
      return _lduGuid;
   }

   public String getInstanceUuid() {
      return _instanceUuid;
   }
}
