// Stand-in for the CEIP back end's Vim context provider interface.
package com.vmware.ph.phservice.common.vim;

/**
 * Provides the context for calling Vim APIs.
 */
public interface VimContextProvider {

   VimContext getVimContext();
}
