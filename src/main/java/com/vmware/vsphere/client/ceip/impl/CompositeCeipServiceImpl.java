/*
 * Passes CEIP calls to the first service in the injected list that reports itself active. Every
 * public method first runs initActiveCeipService, which picks that service on first success and
 * caches it for the life of this object without checking again. If no service is active, the read
 * methods return false and setCollectionEnabled does nothing.
 */
package com.vmware.vsphere.client.ceip.impl;

import com.vmware.vsphere.client.ceip.CeipService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeCeipServiceImpl implements CeipService {

   private static final Logger _logger =
         LoggerFactory.getLogger(CompositeCeipServiceImpl.class);

   private final List<CeipService> _ceipServices;
   /**
    * Stays null until some service reports active. While it is null, each public call repeats the
    * search over the whole list.
    */
   private CeipService _activeCeipService;

   public CompositeCeipServiceImpl(List<CeipService> ceipServices) {
      _ceipServices = ceipServices;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isUserCeipAuthorized() {
      initActiveCeipService();
      if (_activeCeipService == null) {
         return false;
      }
      return _activeCeipService.isUserCeipAuthorized();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isCollectionEnabled() {
      initActiveCeipService();
      if (_activeCeipService == null) {
         return false;
      }
      return _activeCeipService.isCollectionEnabled();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setCollectionEnabled(boolean enabled) {
      initActiveCeipService();
      if (_activeCeipService != null) {
         _activeCeipService.setCollectionEnabled(enabled);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isActive() {
      initActiveCeipService();
      return _activeCeipService != null;
   }

   /**
    * List order decides which service wins. If several report active, the earliest one is kept and
    * later ones are never asked.
    */
   private void initActiveCeipService() {
      // if active service is not set then iterate and check which one is active
      if (_activeCeipService != null) {
         return;
      }

      //Find and set current active service
      for (CeipService ceipService : _ceipServices) {
         if (ceipService.isActive()) {
            _activeCeipService = ceipService;
            break;
         }
      }

      if (_activeCeipService != null) {
         _logger.debug("The active CeipService is of type: {}", _activeCeipService.getClass().getSimpleName());
      } else {
         // This warning is logged on every call while no service is active, because a failed
         // search leaves the cache null.
         _logger.warn("There is no avaliable active CeipService!");
      }
   }
}
