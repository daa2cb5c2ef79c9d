// Stand-in for the VMODL binding: the managed object marker.
package com.vmware.vim.binding.vmodl;

/**
 * A server-side object that is called through a stub.
 */
public interface ManagedObject {
}
