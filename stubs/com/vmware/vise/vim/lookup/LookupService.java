// Stand-in for the host platform's lookup service interface, which the host hands in.
package com.vmware.vise.vim.lookup;

import com.vmware.vim.binding.lookup.ServiceRegistration;

/**
 * The lookup service: where services of every node are registered.
 */
public interface LookupService {

   String getServiceUrl();

   String getLocalHostNodeId();

   ServiceRegistration.Info[] getServiceRegistrationInfos(ServiceRegistration.Filter filter);
}
