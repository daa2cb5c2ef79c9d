package com.vmware.vsphere.client.ceip.impl;

import com.vmware.ph.phservice.ceip.CeipApi;
import com.vmware.ph.phservice.ceip.CeipApiProvider;
import com.vmware.sso.tokenmgmt.SsoDomainHelper;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vise.vim.commons.sso.AuthSessionUtil;
import com.vmware.vsphere.client.ceip.CeipService;

import java.security.PrivateKey;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call borrows a CeipApi from the provider and hands it back through releaseCeipApi.
 */
public class CeipServiceImpl implements CeipService {

   /*
    * A forced CEIP sync is skipped when the last successful sync happened
    * within this interval.
    */
   private static final long FORCE_REFRESH_TIMEOUT_NANOS = TimeUnit.MINUTES.toNanos(1);
   private static final Logger logger = LoggerFactory.getLogger(CeipServiceImpl.class);

   private final CeipApiProvider _ceipApiProvider;

   private final Object _lastSynchronizedTimeLock;
   /**
    * Holds a System.nanoTime() value, used only as a difference. It is updated only after a sync
    * succeeds, and starts a full interval back so that the first read syncs.
    */
   private long _lastSynchronizedTime = System.nanoTime() - FORCE_REFRESH_TIMEOUT_NANOS - 1;

   public CeipServiceImpl(CeipApiProvider ceipApiProvider) {
      _ceipApiProvider = ceipApiProvider;
      _lastSynchronizedTimeLock = new Object();
   }

   @Override
   public boolean isUserCeipAuthorized() {
      logger.debug("getCeipAuthorizationStatus: started");

      // Saved before the loader is replaced and restored in finally, even when the check throws.
      ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
      boolean currentUserAuthorizedToChangeCeip;
      try {
         /*
          * Overrode the current context class loader, so that CeipService and
          * its classes can and will be resolved using the appropriate class
          * loader.
          */
         Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

         try {
            currentUserAuthorizedToChangeCeip = isCurrentUserAuthorizedToChangeCeip();
         } catch (RuntimeException e) {
            logger.error("Error occurred in isUserCeipAuthorized.", e);
            // Runtime exceptions are logged and rethrown, not turned into false.
            throw e;
         }
      } finally {
         Thread.currentThread().setContextClassLoader(originalClassLoader);
      }
      return currentUserAuthorizedToChangeCeip;
   }

   @Override
   public boolean isCollectionEnabled() {
      logger.debug("isCollectionEnabled: started");

      ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
      CeipApi ceipApi = _ceipApiProvider.getCeipApi();
      try {
         /*
          * Overrode the current context class loader, so that CeipService and
          * its classes can and will be resolved using the appropriate class
          * loader.
          */
         Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

         // Syncs before reading so that the consent reflects recent changes, unless a sync
         // succeeded within the last minute.
         syncCeipApi(ceipApi);

         Boolean status = ceipApi.isConsentAccepted();
         // A null consent value reads as not enabled.
         return status == null ? false : status.booleanValue();
      } catch (RuntimeException e) {
         logger.error("Error occurred in isCollectionEnabled.", e);
         throw e;
      } finally {
         Thread.currentThread().setContextClassLoader(originalClassLoader);
         // Runs after the loader is restored, on failure as well as success.
         _ceipApiProvider.releaseCeipApi(ceipApi);
      }
   }

   @Override
   public void setCollectionEnabled(boolean enabled) {
      logger.debug("setCollectionEnabled was executed.");

      ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
      CeipApi ceipApi = _ceipApiProvider.getCeipApi();
      try {
         /*
          * Overrode the current context class loader, so that CeipService and
          * its classes can and will be resolved using the appropriate class
          * loader.
          */
         Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
         // Unlike isCollectionEnabled, no sync is done before writing.
         ceipApi.setConsentAccepted(enabled);
      } catch (RuntimeException e) {
         logger.error("Error occurred in setCollectionEnabled.", e);
         throw e;
      } finally {
         Thread.currentThread().setContextClassLoader(originalClassLoader);
         _ceipApiProvider.releaseCeipApi(ceipApi);
      }
   }

   @Override
   public boolean isActive() {
      CeipApi ceipApi = _ceipApiProvider.getCeipApi();
      // Active only means the provider currently returns a CeipApi; no call is made on it.
      boolean isActive = ceipApi != null;
      _ceipApiProvider.releaseCeipApi(ceipApi);
      logger.debug("The active state for {} is '{}'.", CeipServiceImpl.class.getSimpleName(), isActive);
      return isActive;
   }

   /**
    * The caller sets the context class loader first, as isUserCeipAuthorized does. The key from
    * the local-domain token may be null.
    */
   private boolean isCurrentUserAuthorizedToChangeCeip() {
      CeipApi ceipApi = _ceipApiProvider.getCeipApi();

      try {
         SamlTokenEx samlTokenEx = AuthSessionUtil.getSsoTokenEx(SsoDomainHelper.getLocal());
         SamlToken samlToken = samlTokenEx.getToken();
         PrivateKey privateKey = samlTokenEx.getPrivateKey().orElse(null);

         return ceipApi.isConsentChangeAllowed(samlToken, privateKey);
      } finally {
         _ceipApiProvider.releaseCeipApi(ceipApi);
      }
   }

   private void syncCeipApi(CeipApi ceipApi) {
      /*
       * Only one CEIP sync runs at a time.
       */
      synchronized (_lastSynchronizedTimeLock) {
         long currentTime = System.nanoTime();

         // Example: after a sync that finishes at t, a call at t+59s skips and a call at t+61s
         // syncs again. A failed sync leaves the time unchanged, so the next call retries.
         if (currentTime - _lastSynchronizedTime <= FORCE_REFRESH_TIMEOUT_NANOS) {
            logger.debug("No need to force CEIP synchronization.");
            return;
         }

         try {
            logger.debug("Start the ceipAPI sync operation");
            ceipApi.sync();
            // Read after the sync completes, so the one-minute window starts when the sync
            // finished.
            _lastSynchronizedTime = System.nanoTime();
            logger.debug("The ceipAPI sync operation completed successfully.");
         } catch (Exception e) {
            // A failed sync is only logged; the consent state is still read
            // afterwards.
            logger.warn("There is an error while performing CEIP synchronization before showing CEIP UI. " +
                    "As a result, the current CEIP status, showed in the NGC UI, may not be up to date with CEIP " +
                    " status updates executed recently in other management nodes in a MxN deployment scenario. " +
                    "No action is needed - the periodic synchronization feature will synchronize CEIP status in time. " +
                    "For more details see the underlying error message: " + e.getMessage() + " " +
                    "If this error persists, please file an SR to the PhoneHome team regarding the CEIP feature.", e);
         }
      }
   }

}
