/*
 * Builds a default CEIP synchronizer and forwards start and stop to it. Its sync period, in
 * milliseconds, comes from a configuration property when that property is set, and otherwise from
 * the constructor argument. The package-private constructor takes an already built synchronizer
 * instead.
 */
package com.vmware.ph.ceip.impl;

import com.vmware.ph.phservice.ceip.CeipApiProvider;
import com.vmware.ph.phservice.ceip.CeipSynchronizer;
import com.vmware.ph.phservice.ceip.impl.DefaultCeipSynchronizer;
import com.vmware.vise.util.client.configuration.ConfigurationService;

/**
 * Wrapper, that takes the CEIP synchronization period from the configuration file if set or from the
 * passed parameter.
 */
public class ConfigurableCeipSynchronizerWrapper implements CeipSynchronizer {

   private static final String DEV_CEIP_SYNC_PERIOD_MILLIS = "dev.ceipSynchronizer.syncPeriod.millis";

   private final CeipSynchronizer _wrappedCeipSynchronizer;

   public ConfigurableCeipSynchronizerWrapper(int defaultSyncPeriodMillis, CeipApiProvider ceipApiProvider,
         ConfigurationService configurationService) {
      _wrappedCeipSynchronizer = initCeipSynchronizer(defaultSyncPeriodMillis, ceipApiProvider, configurationService);
   }

   ConfigurableCeipSynchronizerWrapper(CeipSynchronizer wrappedCeipSynchronizer) {
      this._wrappedCeipSynchronizer = wrappedCeipSynchronizer;
   }

   @Override
   public void start() {
      _wrappedCeipSynchronizer.start();
   }

   @Override
   public void stop() {
      // A null wrapped synchronizer, possible through the package-private constructor, makes stop
      // a no-op.
      if (_wrappedCeipSynchronizer != null) {
         _wrappedCeipSynchronizer.stop();
      }
   }

   private static CeipSynchronizer initCeipSynchronizer(int defaultSyncPeriodMillis,
         CeipApiProvider ceipApiProvider, ConfigurationService configurationService) {
      String devSyncPeriodMillis = configurationService.getProperty(DEV_CEIP_SYNC_PERIOD_MILLIS);
      // A set property overrides the default, so "60000" gives 60000 ms. A non-numeric value makes
      // Integer.valueOf throw NumberFormatException, which fails construction.
      int syncPeriodMillis = devSyncPeriodMillis != null
            ? Integer.valueOf(devSyncPeriodMillis)
            : defaultSyncPeriodMillis;
      return new DefaultCeipSynchronizer(syncPeriodMillis, ceipApiProvider);
   }
}
