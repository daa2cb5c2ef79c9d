/*
 * Guards a wrapped CEIP synchronizer so that start and stop are forwarded only while the
 * push-telemetry feature switch is off. On Windows the switch always counts as off, whatever the
 * feature state service reports.
 */
package com.vmware.ph.ceip.impl;

import com.vmware.ph.phservice.ceip.CeipSynchronizer;
import com.vmware.vise.util.feature.FeatureStateService;
import com.vmware.vise.util.feature.names.Feature;

import org.apache.commons.lang.SystemUtils;

/**
 * CeipSynchronizer wrapper which disables the synchronization in case the {@link Feature#PUSH_TELEMETRY} feature flag is enabled.
 */
public class FeatureStateCeipSynchronzierWrapper implements CeipSynchronizer {

   private final CeipSynchronizer _wrappedCeipSynchronizer;
   private final FeatureStateService _featureStateService;

   public FeatureStateCeipSynchronzierWrapper(CeipSynchronizer wrappedCeipSynchronizer, FeatureStateService featureStateService) {
      _wrappedCeipSynchronizer = wrappedCeipSynchronizer;
      _featureStateService = featureStateService;
   }

   @Override
   public void start() {
      if (isFeatureSwitchEnabled()) {
         return;
      }
      _wrappedCeipSynchronizer.start();
   }

   @Override
   public void stop() {
      if (isFeatureSwitchEnabled()) {
         return;
      }
      _wrappedCeipSynchronizer.stop();
   }


   private boolean isFeatureSwitchEnabled() {
      // The Windows check comes first, so the feature service is never queried on Windows.
      return !isWindows() && _featureStateService.isEnabled(Feature.PUSH_TELEMETRY);
   }

   /**
    * Package-private and non-final, so a subclass can override it to report another operating
    * system.
    */
   boolean isWindows() {
      return SystemUtils.IS_OS_WINDOWS;
   }
}
