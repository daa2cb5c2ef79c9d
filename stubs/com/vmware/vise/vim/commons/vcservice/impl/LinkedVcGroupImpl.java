// Stand-in for the host platform's linked vCenter group: logging in builds the group's VcService.
package com.vmware.vise.vim.commons.vcservice.impl;

import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.LoginSpec;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.Collection;
import java.util.Collections;

/**
 * A group of the one vCenter that the login spec names.
 */
public class LinkedVcGroupImpl implements LinkedVcGroup {

   private final LoginSpec _loginSpec;
   private volatile VcService _vcService;

   public LinkedVcGroupImpl(LoginSpec loginSpec) {
      _loginSpec = loginSpec;
   }

   @Override
   public void login() {
      _vcService = new VcService(_loginSpec);
   }

   @Override
   public void logout() {
      if (_vcService != null) {
         _vcService.logout();
      }
   }

   @Override
   public Collection<VcService> getVcServices() {
      return _vcService == null ? Collections.emptyList() : Collections.singletonList(_vcService);
   }
}
