package com.vmware.ph.ceip.authentication;

import com.vmware.sso.tokenmgmt.SsoDomainHelper;
import com.vmware.vcenter.apigw.api.sso.SsoService;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

/**
 * VC specific implementation of the {@link StsCertificatesManager}. It is using
 * the {@link #_ssoService} to fetch the certificates.
 *
 */
public final class StsCertificatesManagerImpl implements StsCertificatesManager {

   /**
    * Used for every fetch; a null result is tolerated only while an earlier list is cached.
    */
   private final SsoService _ssoService;

   /**
    * Serializes downloads so concurrent first callers trigger a single fetch; readers take no
    * lock.
    */
   private final Lock _trustedStsCertificatesLock = new ReentrantLock();

   @GuardedBy("_trustedStsCertificatesLock")
   private volatile List<X509Certificate> _trustedStsCertificates;

   public StsCertificatesManagerImpl(SsoService ssoService) {
      _ssoService = ssoService;
   }

   @Override
   @GuardedBy("_trustedStsCertificatesLock")
   public List<X509Certificate> getStsCertificates() {
      // Unlocked fast path. Several threads may see null here; the recheck under the lock makes
      // all but the first skip the fetch.
      if (_trustedStsCertificates == null) {
         // no cached certificates so far, go download them
         downloadStsCertificates(false);
      }
      // Non-null whenever the download returns normally, since it throws if nothing is cached.
      return _trustedStsCertificates;
   }

   @Override
   @GuardedBy("_trustedStsCertificatesLock")
   public List<X509Certificate> refetchStsCertificates() {
      // Always asks the service, even when a list is cached. If the service returns null, the old
      // list is returned again.
      downloadStsCertificates(true);
      return _trustedStsCertificates;
   }

   /**
    * Downloads the trusted STS certificates and update the cached
    * {@link #_trustedStsCertificates} field. So obviously, the method is
    * side-effecting if successfull.
    *
    *
    * @param replaceExisting
    *           parameter if set, will cause the current cached value to be
    *           updated even if its not null
    *
    * @throws InitializationException
    *            if the SsoService CIS DS service failed to retrieve the SSO
    *            trusted certificates.
    */
   private void downloadStsCertificates(boolean replaceExisting) {
      try {
         // Lets a thread blocked behind a slow download be interrupted instead of waiting forever.
         _trustedStsCertificatesLock.lockInterruptibly();
      } catch (InterruptedException e) {
         // restore interruption flag
         Thread.currentThread().interrupt();
         throw new InitializationException(
               "Interrupted while trying to fetch the STS trusted certificates", e);
      }

      // The lock is taken outside this try, so unlock runs only when the lock was really acquired.
      try {
         // Another thread may have filled the cache while this one waited for the lock.
         if (!replaceExisting && _trustedStsCertificates != null) {
            // they are already present and we don't care to update them
            return;
         }

         X509Certificate[] certificates = _ssoService
               .getStsIssuersCertificates(SsoDomainHelper.getLocal());
         // An empty array is not null, so it is cached as an empty list and is not treated as a
         // failure.
         if (certificates == null && _trustedStsCertificates == null) {
            // fail if not received and not already cached
            throw new InitializationException(
                  "CIS DS service failed to retrieve the SSO trusted certificates. "
                        + "Please, check the log and see if the SsoService has initialized "
                        + "successfully and whether it crashed while fetching the certificates.");
         }
         if (certificates == null) {
            // not received, keep the already cached certificates
            return;
         }
         List<X509Certificate> certList = Arrays.asList(certificates);
         // create always immutable lists to avoid accidental modification in
         // the future
         certList = Collections.unmodifiableList(certList);

         // A single volatile write publishes the fully built list.
         _trustedStsCertificates = certList;
      } finally {
         _trustedStsCertificatesLock.unlock();
      }
   }

}
