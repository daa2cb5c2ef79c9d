// Stand-in for the host platform's vCenter service: a logged-in session on the in-process vCenter of its URL.
package com.vmware.vise.vim.commons.vcservice;

import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A session on the vCenter at the login spec's URL. Each URL has one in-memory vCenter whose
 * options live for the life of the process; calls after logout fail with NoPermission.
 */
public class VcService {

   private static final ConcurrentMap<String, ConcurrentMap<String, Object>> _optionsByVcUrl =
         new ConcurrentHashMap<>();
   private static final ManagedObjectReference SETTING = new ManagedObjectReference("OptionManager", "VpxSettings");

   private final LoginSpec _loginSpec;
   private final ConcurrentMap<String, Object> _options;
   private volatile boolean _loggedIn = true;

   public VcService(LoginSpec loginSpec) {
      _loginSpec = loginSpec;
      _options = _optionsByVcUrl.computeIfAbsent(loginSpec.serviceUrl, url -> new ConcurrentHashMap<>());
   }

   public String getServiceUrl() {
      return _loginSpec.serviceUrl;
   }

   public String getServiceGuid() {
      return _loginSpec.serviceGuid;
   }

   public ServiceEndpointEx[] getServiceEndPoints() {
      return _loginSpec.endpoints;
   }

   public ServiceInstanceContent getServiceInstanceContent() {
      return new ServiceInstanceContent(SETTING);
   }

   public ManagedObject getManagedObject(ManagedObjectReference ref) {
      if (!SETTING.equals(ref)) {
         throw new IllegalArgumentException("No managed object " + ref);
      }
      return new VcOptionManager();
   }

   public void logout() {
      _loggedIn = false;
   }

   private class VcOptionManager implements OptionManager {

      /**
       * A name ending in "." returns every option under it; any other name must be stored.
       */
      @Override
      public OptionValue[] queryView(String name) {
         checkLoggedIn();
         if (name.endsWith(".")) {
            return _options.entrySet().stream().filter(option -> option.getKey().startsWith(name))
                  .map(option -> new OptionValue(option.getKey(), option.getValue())).toArray(OptionValue[]::new);
         }
         Object value = _options.get(name);
         if (value == null) {
            throw new InvalidName("Unknown option " + name);
         }
         return new OptionValue[] { new OptionValue(name, value) };
      }

      @Override
      public void updateValues(OptionValue[] changedValues) {
         checkLoggedIn();
         for (OptionValue optionValue : changedValues) {
            _options.put(optionValue.getKey(), optionValue.getValue());
         }
      }

      private void checkLoggedIn() {
         if (!_loggedIn) {
            throw new NoPermission("The session of " + _loginSpec.userName + " has logged out");
         }
      }
   }
}
