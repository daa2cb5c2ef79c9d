package com.vmware.ph;

import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vim.fault.NoPermission;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.client.exception.RemoteException;
import com.vmware.vise.vim.commons.vcservice.VcService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for getting and changing values from the vCenter's option manager
 */
public class VcConfiguration {
   private static final Logger logger = LoggerFactory.getLogger(VcConfiguration.class);

   private final VcService _vcService;

   /**
    * @param vcService
    *           the VcService for the vCenter that this object will operate on.
    *           Can be null, in which case the methods accessing vCenter
    *           settings throw UnsupportedOperationException.
    */
   public VcConfiguration(VcService vcService) {
      _vcService = vcService;
   }

   /*
    * Wrapper around QueryView that return the requested OptionValue's value.
    *
    * It will return null if the option manager does not contain such a value.
    *
    * @throws NoPermission
    */
   public Object getVcConfigObject(String key) {
      // A null VcService fails here with UnsupportedOperationException, before any remote call.
      verifyVcIsSet();
      OptionManager optionManager = createVcSettingStub();
      if (optionManager == null) {
         throw new ConfigirationException("Cannot initialize OptionManager");
      }

      logger.debug("Retrieving value for " + key);
      final OptionValue result[];
      try {
         // InvalidName is wrapped with a dedicated message. NoPermission is rethrown as is, not
         // wrapped, so callers can tell it apart. Other faults and remote errors become
         // ConfigirationException.
         result = optionManager.queryView(key);
      } catch (InvalidName e) {
         throw new ConfigirationException(mkInvalidNameMessage(key), e);
      } catch (NoPermission e) {
         throw e;
      } catch (RuntimeFault e) {
         throw optionQueryError(key, e);
      } catch (RemoteException e) {
         throw optionQueryError(key, e);
      }

      logger.debug("Got {} result(s).", result.length);

      // Return the value itself, not the OptionValue
      Object firstResult = result.length > 0 ? result[0].getValue() : null;
      logger.debug("Retrieved {} = {}", key, firstResult);
      return firstResult;
   }

   /**
    * Wrapper around UpdateValues.
    *
    * @param key
    *           - name of the value
    * @param value
    *           - the value for the key
    */
   public void setVcConfigValue(String key, Object value) {
      verifyVcIsSet();
      OptionManager optionManager = createVcSettingStub();
      if (optionManager == null) {
         throw new ConfigirationException("Cannot initialize OptionManager");
      }
      logger.debug("Updating {} = {} ...", key, value);
      try {
         // Sends a single-entry update array. NoPermission is not caught here and propagates as
         // thrown.
         OptionValue optionValue = new OptionValue(key, value);
         optionManager.updateValues(new OptionValue[] { optionValue });
      } catch (InvalidName e) {
         throw new ConfigirationException(String.format(
               "vCenter service does not support configuration key `%s' (incompatible vCenter version)", key), e);
      } catch (RuntimeFault e) {
         throw optionStoreError(key, e);
      } catch (RemoteException e) {
         throw optionStoreError(key, e);
      }
      logger.debug("Updated {} = {}", key, value);
   }

   /**
    * Creates a stub to access the vpx Setting object
    *
    * @return the stub
    */
   private OptionManager createVcSettingStub() {

      // Sets this class's classloader as the context classloader while
      // the stub is obtained and restores the original one when finished.
      ClassLoader originalLoader = Thread.currentThread().getContextClassLoader();
      ClassLoader thisClassLoader = this.getClass().getClassLoader();
      // Code using the context class loader during the lookup then resolves classes visible to
      // this class.
      Thread.currentThread().setContextClassLoader(thisClassLoader);
      try {
         ManagedObjectReference vcSettingsId = _vcService.getServiceInstanceContent().getSetting();
         return (OptionManager) _vcService.getManagedObject(vcSettingsId);
      } finally {
         // Runs even when the lookup throws, so the calling thread never keeps this loader.
         Thread.currentThread().setContextClassLoader(originalLoader);
      }
   }

   private String mkInvalidNameMessage(String optionKey) {
      return "vCenter Service doesn't support collector configuration option: " + optionKey;
   }

   private ConfigirationException optionStoreError(String optionKey, Exception error) {
      return optionOpError("storing", optionKey, error);
   }

   private ConfigirationException optionQueryError(String optionKey, Exception error) {
      return optionOpError("retrieving", optionKey, error);
   }

   /**
    * Example: "Error storing collector config option K: " followed by the exception's fully
    * qualified class name, ": " and its message.
    */
   private ConfigirationException optionOpError(String action, String optionKey, Exception error) {
      String msg = String.format("Error %s collector config option %s: %s: %s", action, optionKey,
            error.getClass().getName(), error.getMessage());
      return new ConfigirationException(msg, error);
   }

   /**
    * Both accessors call this first, so a missing VcService fails before the stub is requested.
    */
   void verifyVcIsSet() {
      if (_vcService == null) {
         throw new UnsupportedOperationException(
               "No vCenter Service is set for this ScheduleConfiguration object. vCenter settings opetations are unsupported.");
      }
   }
}
