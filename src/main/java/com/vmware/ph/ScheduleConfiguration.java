package com.vmware.ph;

import com.vmware.ph.ceip.authentication.DsSessionSimulator;
import com.vmware.ph.ceip.authentication.SessionSimulationException;
import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationConfig;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vsphere.client.ceip.util.DsProperties;
import com.vmware.vsphere.client.ceip.util.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the collection schedule option in vCenter. Each call runs its work on its own
 * thread, which gets a freshly simulated session.
 */
public class ScheduleConfiguration {
   static final String KEY_COLLECTION_SCHEDULE = "VirtualCenter.DataCollector.Schedule";

   /**
    * Empty string value which is a sentinel representing unknown/not
    * configured or non-retrievable collection schedule.
    */
   static final String UNKNOWN_SCHEDULE_SENTINEL = "";

   private static final Logger logger = LoggerFactory.getLogger(ScheduleConfiguration.class);

   private final DsSessionSimulator _sessionSimulator;
   private final CustomVcServiceTask.VcConfigurationFactory _vccFactory;
   private final SolutionUserAuthenticationConfig _authConfig;

   /**
    * @param sessionSimulator
    *           the DsSessionSimulator to use
    * @param authConfig
    *           the SolutionUserAuthenticationConfig to use
    */
   public ScheduleConfiguration(DsSessionSimulator sessionSimulator, SolutionUserAuthenticationConfig authConfig) {
      // The default factory builds a new VcConfiguration for every task. The package-private
      // constructor accepts a replacement factory.
      this(sessionSimulator, new CustomVcServiceTask.VcConfigurationFactory(), authConfig);
   }

   ScheduleConfiguration(DsSessionSimulator sessionSimulator, CustomVcServiceTask.VcConfigurationFactory vccFactory, SolutionUserAuthenticationConfig authConfig) {
      this._sessionSimulator = sessionSimulator;
      this._vccFactory = vccFactory;
      this._authConfig = authConfig;
   }

   /**
    * Retrieves the schedule for collection set in vCenter's configuration.
    *
    * If it is not possible to retrieve the current schedule
    * ({@value #KEY_COLLECTION_SCHEDULE} is not set or there is a
    * problem retrieving it) this method will return
    * UNKNOWN_SCHEDULE_SENTINEL.
    *
    * @return the current schedule or {@value #UNKNOWN_SCHEDULE_SENTINEL} if the
    *         schedule cannot be retrieved
    */
   public String getSchedule() {
      logger.debug("Getting shcedule configuration...");
      ThreadFactory threadFactory = createThreadFactory("ceip-get-schedule");
      // A new single-thread pool is created per call and shut down in the finally block, so its
      // one thread ends once the task completes.
      ExecutorService executor = Executors.newFixedThreadPool(1, threadFactory);
      try {
         Future<String> f = executor.submit(new CustomVcServiceTask(_sessionSimulator, _authConfig, _vccFactory) {

            @Override
            String task() {
               // The cast assumes a String value. Any other type throws ClassCastException inside
               // the task, which arrives as ExecutionException and yields the sentinel.
               String value = (String) _vcConfiguration.getVcConfigObject(ScheduleConfiguration.KEY_COLLECTION_SCHEDULE);
               // A missing value is reported as an unknown schedule.
               return value != null ? value : UNKNOWN_SCHEDULE_SENTINEL;
            }
         });
         // Blocks with no timeout. Failures inside call(), including session simulation and
         // ConfigirationException, arrive wrapped in ExecutionException.
         String scheduleConfig = f.get();
         logger.debug("Successfully retrieved shcedule configuration: {}", scheduleConfig);
         return scheduleConfig;
      } catch (InterruptedException | ExecutionException e) {
         // Failures are logged and reported as the sentinel; this method never throws them. An
         // interrupt keeps its status for the caller.
         if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
         }
         logger.info("Failed getting shcedule configuration", e);
         return UNKNOWN_SCHEDULE_SENTINEL;
      } finally {
         executor.shutdown();
      }
   }

   /**
    * Sets the schedule for collection set in vCenter's configuration.
    *
    * @param schedule the schedule for collection to set
    */
   public void setSchedule(String schedule) {
      logger.debug("Setting shcedule configuration to '{}'...", schedule);
      ThreadFactory threadFactory = createThreadFactory("ceip-set-schedule");
      ExecutorService executor = Executors.newFixedThreadPool(1, threadFactory);
      try {
         Future<?> f = executor.submit(new CustomVcServiceTask(_sessionSimulator, _authConfig, _vccFactory) {

            @Override
            String task() {
               _vcConfiguration.setVcConfigValue(ScheduleConfiguration.KEY_COLLECTION_SCHEDULE, schedule);
               // The return value is not used for anything.
               return null;
            }
         });
         // Failures are only logged, so the caller cannot tell whether the value was stored.
         f.get();
         logger.debug("Successfully set the shcedule configuration to '{}'...", schedule);
      } catch (ExecutionException e) {
         logger.info("Failed setting shcedule configuration", e);
      } catch (InterruptedException e) {
         // Restores the interrupt status that the blocking get() cleared.
         Thread.currentThread().interrupt();
         logger.info("Failed setting shcedule configuration", e);
      } finally {
         executor.shutdown();
      }
   }

   /**
    * Every thread gets the same fixed name. As a plain new Thread, it inherits daemon status and
    * priority from the creating thread.
    */
   private ThreadFactory createThreadFactory(final String name) {
      return new ThreadFactory() {
         @Override
         public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName(name);
            return t;
         }
      };
   }

   /**
    * A task that will call method {@link CustomVcServiceTask#task()} against
    * linked vCenter represented by linked VcService.
    *
    * This Callable is to be executed on an executor with a thread factory that will
    * create dedicated thread for its execution, because a new session needs to be
    * simulated for re-executing vCenter APIs.
    */
   static abstract class CustomVcServiceTask implements Callable<String> {
      /**
       * Assigned in call() just before task() runs, and null until then.
       */
      VcConfiguration _vcConfiguration;

      private final DsSessionSimulator sessionSimulator;
      private final SolutionUserAuthenticationConfig authConfig;
      private final VcConfigurationFactory vccFactory;

      CustomVcServiceTask(DsSessionSimulator sessionSimulator,
            SolutionUserAuthenticationConfig authConfig,
            VcConfigurationFactory vccFactory) {
         this.sessionSimulator = sessionSimulator;
         this.authConfig = authConfig;
         this.vccFactory = vccFactory;
      }

      /**
       * Method that should call to the vCenter server. The VcConfiguration
       * for the proper server will be available via field
       * "_vcConfiguration"
       *
       * @return the result
       */
      abstract String task();

      @Override
      public String call() throws SessionSimulationException {
         HttpServletRequest request = null;
         try {
            request = sessionSimulator.simulate(authConfig, "cmc_schedule_configuration_user");
            logger.debug("Getting LinkedVcGroupRegistry from the SessionUtil");
            LinkedVcGroupRegistry registry = (LinkedVcGroupRegistry) SessionUtil.getData("LINKED_VC_GROUP_REGISTRY");
            VcService vcService = Utils.getVcService(registry, DsProperties.getInstance().getHomeLdu());
            _vcConfiguration = vccFactory.getVcConfiguration(vcService);
            logger.debug("Executing the external method against VcService with the following ServiceGuid: {}",
                  vcService.getServiceGuid());
            return task();
         } finally {
            logger.debug("Destroying session.");
            sessionSimulator.close(request);
         }
      }

      /**
       * Called once per task with the VcService chosen from the linked vCenter registry.
       */
      static class VcConfigurationFactory {
         public VcConfiguration getVcConfiguration(VcService vcService) {
            return new VcConfiguration(vcService);
         }
      }
   }
}
