// Stand-in for the host platform's linked vCenter group interface.
package com.vmware.vise.vim.commons.vcservice;

import java.util.Collection;

/**
 * A group of linked vCenters that are logged in to together.
 */
public interface LinkedVcGroup {

   void login() throws Exception;

   void logout();

   Collection<VcService> getVcServices();
}
