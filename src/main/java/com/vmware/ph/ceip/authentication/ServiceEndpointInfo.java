/*
 * Holds what is known about one service endpoint found in the lookup service. All six values are
 * set once in the constructor and only read afterwards. toString prints the type, domain, GUID,
 * instance name and URL, but not the certificate, so a logged endpoint stays a single short line.
 */
package com.vmware.ph.ceip.authentication;

import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.vise.vim.commons.ServiceEndpointType;

import java.net.URI;
import java.security.cert.X509Certificate;

/**
 * Immutable description of a service endpoint found in the lookup service: the SSO domain the
 * service belongs to, its type, GUID, instance name, URL and certificate.
 */
public class ServiceEndpointInfo {

   private final SsoDomain _ssoDomain;
   private final ServiceEndpointType _serviceType;
   private final String _serviceGuid;
   private final String _instanceName;
   private final URI _serviceUrl;
   private final X509Certificate _certificate;

   /**
    * The arguments are stored as given, without checks, so any of them may be null and the getters
    * then return null.
    */
   public ServiceEndpointInfo(SsoDomain ssoDomain, ServiceEndpointType serviceType,
         String serviceGuid, String instanceName, URI serviceUrl, X509Certificate certificate) {
      _ssoDomain = ssoDomain;
      _serviceType = serviceType;
      _serviceGuid = serviceGuid;
      _instanceName = instanceName;
      _serviceUrl = serviceUrl;
      _certificate = certificate;
   }

   public SsoDomain getSsoDomain() {
      return _ssoDomain;
   }

   public String getServiceGuid() {
      return _serviceGuid;
   }

   public String getInstanceName() {
      return _instanceName;
   }

   public URI getServiceUrl() {
      return _serviceUrl;
   }

   public X509Certificate getCertificate() {
      return _certificate;
   }

   @Override
   public String toString() {
      return "[type=" + _serviceType + ", ssoDomain=" + _ssoDomain + ", serviceGuid=" + _serviceGuid
            + ", instanceName=" + _instanceName + ", serviceUrl=" + _serviceUrl + "]";
   }
}
