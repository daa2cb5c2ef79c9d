/*
 * Reports CEIP as enabled when the wrapped provider says so or when a development configuration
 * property holds a true-like value. The property can therefore force collection on but can never
 * turn it off. The property is read again through the configuration service on every call, so a
 * change to it takes effect without rebuilding the wrapper.
 */
package com.vmware.ph.ceip.impl;

import com.vmware.ph.config.ceip.CeipConfigProvider;
import com.vmware.vise.util.client.configuration.ConfigurationService;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The purpose of this provider is to enable CEIP in DEVelopment builds. The final decision
 * next is the original CEIP state persisted in the provider.
 */
public class DevCeipConfigProviderWrapper
     implements CeipConfigProvider {

   /**
    * Key read through the configuration service on every isCeipEnabled call; its value decides the
    * development override.
    */
   private static final String DEV_OVERRIDE_ENABLEMENT_FLAG =
         "dev.usageDataCollector.forceCollectorEnabled";

   private static final Log _log = LogFactory.getLog(DevCeipConfigProviderWrapper.class);
   private final CeipConfigProvider _ceipConfigProvider;
   private final ConfigurationService _configurationService;

   public DevCeipConfigProviderWrapper(CeipConfigProvider ceipConfigProvider,
         ConfigurationService configurationService) {
      _ceipConfigProvider = ceipConfigProvider;
      _configurationService = configurationService;
   }

   @Override
   public boolean isCeipEnabled() {
      boolean devModeIsEnabled = getConfigFlag(DEV_OVERRIDE_ENABLEMENT_FLAG);
      if (_log.isDebugEnabled()) {
         _log.debug("dev property: " + devModeIsEnabled);
      }
      // The wrapped provider is always asked first; a false flag leaves its answer unchanged,
      // while a true flag gives true even when the provider says false.
      return _ceipConfigProvider.isCeipEnabled() || devModeIsEnabled;
   }

   /**
    * Matches only "yes", "on" or "true" after lower-casing, so "TRUE" or "On" count as true. A
    * missing property gives null, which lowerCase keeps as null and the array does not contain, so
    * the result is false; " true" with spaces is also false because nothing is trimmed.
    */
   private boolean getConfigFlag(String flagName) {
      String[] truths =
            {
                  "yes",
                  "on",
                  "true" };
      String flagValue = _configurationService.getProperty(flagName);
      return ArrayUtils.contains(truths, StringUtils.lowerCase(flagValue));
   }

}
