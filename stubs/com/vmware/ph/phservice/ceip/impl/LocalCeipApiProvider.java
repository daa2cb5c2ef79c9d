// Stand-in for the CEIP back end: one in-memory CeipApi that keeps the consent and counts syncs.
package com.vmware.ph.phservice.ceip.impl;

import com.vmware.ph.phservice.ceip.CeipApi;
import com.vmware.ph.phservice.ceip.CeipApiProvider;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lends its one CeipApi. The consent is unset at first; a change is allowed only to a caller
 * with both a token and its key.
 */
public class LocalCeipApiProvider implements CeipApiProvider {

   private static final Logger _logger = LoggerFactory.getLogger(LocalCeipApiProvider.class);

   private final LocalCeipApi _ceipApi = new LocalCeipApi();

   @Override
   public CeipApi getCeipApi() {
      return _ceipApi;
   }

   @Override
   public void releaseCeipApi(CeipApi ceipApi) {
   }

   public int getSyncCount() {
      return _ceipApi._syncCount.get();
   }

   private static final class LocalCeipApi implements CeipApi {

      private final AtomicInteger _syncCount = new AtomicInteger();
      private volatile Boolean _consentAccepted;

      @Override
      public Boolean isConsentAccepted() {
         return _consentAccepted;
      }

      @Override
      public void setConsentAccepted(boolean consentAccepted) {
         _consentAccepted = consentAccepted;
      }

      @Override
      public boolean isConsentChangeAllowed(SamlToken token, PrivateKey privateKey) {
         return token != null && privateKey != null;
      }

      @Override
      public void sync() {
         _logger.info("CEIP consent sync #{}: consent is {}", _syncCount.incrementAndGet(), _consentAccepted);
      }
   }
}
