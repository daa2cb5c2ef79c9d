// Stand-in for the vCenter VMODL binding: the VMODL version markers.
package com.vmware.vim.binding.vim.version.internal;

/**
 * The stable and the newest VMODL versions.
 */
public final class versions {

   public static final Class<?> VIM_VERSION_STABLE = Stable.class;
   public static final Class<?> VIM_VERSION_NEWEST = Newest.class;

   private versions() {
   }

   private static final class Stable {
   }

   private static final class Newest {
   }
}
