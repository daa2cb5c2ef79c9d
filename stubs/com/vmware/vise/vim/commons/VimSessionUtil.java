// Stand-in for the host platform's VIM session utilities.
package com.vmware.vise.vim.commons;

import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;

/**
 * Reads the VIM objects of the current session.
 */
public final class VimSessionUtil {

   private VimSessionUtil() {
   }

   public static LinkedVcGroupRegistry getLinkedVcGroupRegistry() {
      return (LinkedVcGroupRegistry) SessionUtil.getData("LINKED_VC_GROUP_REGISTRY");
   }
}
