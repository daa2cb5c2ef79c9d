// Stand-in for the VMOMI core library: the stub interface every managed object stub implements.
package com.vmware.vim.vmomi.core;

import com.vmware.vim.vmomi.core.impl.RequestContextImpl;

/**
 * Lets a caller attach the request context, such as signing info, to a stub's calls.
 */
public interface Stub {

   void _setRequestContext(RequestContextImpl requestContext);
}
