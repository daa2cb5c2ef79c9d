// Stand-in for the host platform's service endpoint types.
package com.vmware.vise.vim.commons;

/**
 * Kinds of service endpoints: vCenter and inventory service.
 */
public enum ServiceEndpointType {
   VC, IS
}
