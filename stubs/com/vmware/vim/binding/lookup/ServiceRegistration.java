// Stand-in for the lookup service's VMODL binding types.
package com.vmware.vim.binding.lookup;

import java.net.URI;
import java.util.Objects;

/**
 * The data types of lookup service registrations.
 */
public final class ServiceRegistration {

   private ServiceRegistration() {
   }

   /**
    * A product and type pair naming a kind of service.
    */
   public static final class ServiceType {
      private final String _product;
      private final String _type;

      public ServiceType(String product, String type) {
         _product = product;
         _type = type;
      }

      public String getProduct() {
         return _product;
      }

      public String getType() {
         return _type;
      }

      @Override
      public boolean equals(Object other) {
         return other instanceof ServiceType && _product.equals(((ServiceType) other)._product)
               && _type.equals(((ServiceType) other)._type);
      }

      @Override
      public int hashCode() {
         return Objects.hash(_product, _type);
      }

      @Override
      public String toString() {
         return _product + ":" + _type;
      }
   }

   /**
    * A protocol and type pair naming a kind of endpoint.
    */
   public static final class EndpointType {
      private final String _protocol;
      private final String _type;

      public EndpointType(String protocol, String type) {
         _protocol = protocol;
         _type = type;
      }

      public String getType() {
         return _type;
      }

      @Override
      public boolean equals(Object other) {
         return other instanceof EndpointType && Objects.equals(_protocol, ((EndpointType) other)._protocol)
               && Objects.equals(_type, ((EndpointType) other)._type);
      }

      @Override
      public int hashCode() {
         return Objects.hash(_protocol, _type);
      }

      @Override
      public String toString() {
         return _protocol + ":" + _type;
      }
   }

   /**
    * A URL where a service answers, with the endpoint's type.
    */
   public static final class Endpoint {
      private final EndpointType _endpointType;
      private final URI _url;

      public Endpoint(EndpointType endpointType, URI url) {
         _endpointType = endpointType;
         _url = url;
      }

      public EndpointType getEndpointType() {
         return _endpointType;
      }

      public URI getUrl() {
         return _url;
      }
   }

   /**
    * A key and value describing a service.
    */
   public static final class Attribute {
      private final String _key;
      private final String _value;

      public Attribute(String key, String value) {
         _key = key;
         _value = value;
      }

      public String getKey() {
         return _key;
      }

      public String getValue() {
         return _value;
      }
   }

   /**
    * One registered service.
    */
   public static final class Info {
      private final String _serviceId;
      private final String _nodeId;
      private final ServiceType _serviceType;
      private final Endpoint[] _serviceEndpoints;
      private final Attribute[] _serviceAttributes;

      public Info(String serviceId, String nodeId, ServiceType serviceType, Endpoint[] serviceEndpoints,
            Attribute[] serviceAttributes) {
         _serviceId = serviceId;
         _nodeId = nodeId;
         _serviceType = serviceType;
         _serviceEndpoints = serviceEndpoints;
         _serviceAttributes = serviceAttributes;
      }

      public String getServiceId() {
         return _serviceId;
      }

      public String getNodeId() {
         return _nodeId;
      }

      public ServiceType getServiceType() {
         return _serviceType;
      }

      public Endpoint[] getServiceEndpoints() {
         return _serviceEndpoints;
      }

      public Attribute[] getServiceAttributes() {
         return _serviceAttributes;
      }
   }

   /**
    * Query criteria; a criterion left null matches everything.
    */
   public static final class Filter {
      private ServiceType _serviceType;
      private String _nodeId;
      private EndpointType _endpointType;
      private boolean _searchAllSsoDomains;

      public ServiceType getServiceType() {
         return _serviceType;
      }

      public void setServiceType(ServiceType serviceType) {
         _serviceType = serviceType;
      }

      public String getNodeId() {
         return _nodeId;
      }

      public void setNodeId(String nodeId) {
         _nodeId = nodeId;
      }

      public EndpointType getEndpointType() {
         return _endpointType;
      }

      public void setEndpointType(EndpointType endpointType) {
         _endpointType = endpointType;
      }

      public void setSearchAllSsoDomains(boolean searchAllSsoDomains) {
         _searchAllSsoDomains = searchAllSsoDomains;
      }

      @Override
      public String toString() {
         return "[serviceType=" + _serviceType + ", nodeId=" + _nodeId + ", endpointType=" + _endpointType
               + ", searchAllSsoDomains=" + _searchAllSsoDomains + "]";
      }
   }
}
