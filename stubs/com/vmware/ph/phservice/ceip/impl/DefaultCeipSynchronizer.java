// Stand-in for the CEIP back end's periodic synchronizer.
package com.vmware.ph.phservice.ceip.impl;

import com.vmware.ph.phservice.ceip.CeipApi;
import com.vmware.ph.phservice.ceip.CeipApiProvider;
import com.vmware.ph.phservice.ceip.CeipSynchronizer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls {@link CeipApi#sync()} every period, from start until stop.
 */
public class DefaultCeipSynchronizer implements CeipSynchronizer {

   private static final Logger _logger = LoggerFactory.getLogger(DefaultCeipSynchronizer.class);

   private final int _syncPeriodMillis;
   private final CeipApiProvider _ceipApiProvider;
   private ScheduledExecutorService _scheduler;

   public DefaultCeipSynchronizer(int syncPeriodMillis, CeipApiProvider ceipApiProvider) {
      _syncPeriodMillis = syncPeriodMillis;
      _ceipApiProvider = ceipApiProvider;
   }

   @Override
   public synchronized void start() {
      if (_scheduler != null) {
         return;
      }
      _scheduler = Executors.newSingleThreadScheduledExecutor(task -> {
         Thread thread = new Thread(task, "ceip-synchronizer");
         thread.setDaemon(true);
         return thread;
      });
      _scheduler.scheduleAtFixedRate(this::sync, _syncPeriodMillis, _syncPeriodMillis, TimeUnit.MILLISECONDS);
   }

   @Override
   public synchronized void stop() {
      if (_scheduler != null) {
         _scheduler.shutdownNow();
         _scheduler = null;
      }
   }

   private void sync() {
      CeipApi ceipApi = _ceipApiProvider.getCeipApi();
      if (ceipApi == null) {
         return;
      }
      try {
         ceipApi.sync();
      } catch (RuntimeException e) {
         _logger.warn("CEIP synchronization failed", e);
      } finally {
         _ceipApiProvider.releaseCeipApi(ceipApi);
      }
   }
}
