// Stand-in for the lookup service server: registrations held in memory for the life of the process.
package com.vmware.vise.vim.lookup;

import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds service registrations and answers queries filtered on node id, service type and endpoint
 * type.
 */
public class InMemoryLookupService implements LookupService {

   private final String _serviceUrl;
   private final String _localHostNodeId;
   private final List<Info> _registrations = new CopyOnWriteArrayList<>();

   public InMemoryLookupService(String serviceUrl, String localHostNodeId) {
      _serviceUrl = serviceUrl;
      _localHostNodeId = localHostNodeId;
   }

   public void register(Info registration) {
      _registrations.add(registration);
   }

   @Override
   public String getServiceUrl() {
      return _serviceUrl;
   }

   @Override
   public String getLocalHostNodeId() {
      return _localHostNodeId;
   }

   @Override
   public Info[] getServiceRegistrationInfos(Filter filter) {
      return _registrations.stream().filter(info -> matches(filter, info)).toArray(Info[]::new);
   }

   private static boolean matches(Filter filter, Info info) {
      if (filter.getNodeId() != null && !filter.getNodeId().equals(info.getNodeId())) {
         return false;
      }
      if (filter.getServiceType() != null && !filter.getServiceType().equals(info.getServiceType())) {
         return false;
      }
      if (filter.getEndpointType() == null) {
         return true;
      }
      for (Endpoint endpoint : info.getServiceEndpoints()) {
         if (filter.getEndpointType().equals(endpoint.getEndpointType())) {
            return true;
         }
      }
      return false;
   }
}
