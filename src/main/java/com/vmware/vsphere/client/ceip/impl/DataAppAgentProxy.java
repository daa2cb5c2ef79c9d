package com.vmware.vsphere.client.ceip.impl;

import com.vmware.analytics.local.vapi.client.Audit;
import com.vmware.analytics.local.vapi.client.AuditTypes;
import com.vmware.vapi.std.errors.AlreadyInDesiredState;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.NotAllowedInCurrentState;
import com.vmware.vapi.std.errors.ResourceInUse;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vsphere.client.ceip.exception.DataAgentProxyException;
import com.vmware.vsphere.client.ceip.util.DataValueToJsonConverter;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataAppAgentProxy {

   private final AuditStubFactory _auditStubFactory;

   /**
    * With MAX_RETRIES_COUNT 6, a result that never reaches DONE fails after 7 get() calls and 6
    * waits of 30 s, about 3 minutes.
    */
   private static final int PH_SERVICE_RETRY_DELAY_MS = 30000;

   private static final int MAX_RETRIES_COUNT = 6;

   private static final String AUDIT_DATA_RETRIEVE_ERROR =
         "ceip.dialog.payload.audit.data.retrieve.error";

   private static final String ANALYTICS_SERVICE_RESPONSE_ERROR =
         "ceip.dialog.payload.analytics.service.response.error";

   private static final Log _logger =
         LogFactory.getLog(DataAppAgentProxy.class);

   public DataAppAgentProxy(AuditStubFactory auditStubFactory) {
      this._auditStubFactory = auditStubFactory;
   }

   /**
    * Retrieves the Audit data and returns it in JSON format
    *
    * @return the data audit
    * @throws DataAgentProxyException
    *            in case we cannot retrieve any data
    */
   public String getAuditData() {
      Audit auditStub = _auditStubFactory.createAuditStub();
      return getClientAuditData(auditStub, 0);
   }

   /**
    * Unauthenticated maps to the retrieve-error key and InternalServerError maps to the
    * service-response key. Both strings are message keys carried by DataAgentProxyException.
    */
   private String getClientAuditData(Audit auditStub, int retriesCount) {
      try {
         // Attempt to get data from the underlying client.
         // NOTE: we get data in asynchronous manner, hence we need to
         // check if the response is ready.
         try {
            // ResourceInUse or AlreadyInDesiredState means an audit is already running or has
            // finished, so polling goes on with get() instead of failing.
            auditStub.audit();
         } catch (ResourceInUse | AlreadyInDesiredState e) {
            _logger.info("Either resource is already in use or proceed with getting result");
         }
         return getAuditResult(auditStub, retriesCount);
      } catch (Unauthenticated e) {
         throw new DataAgentProxyException(AUDIT_DATA_RETRIEVE_ERROR);
      } catch(InternalServerError e) {
         throw new DataAgentProxyException(ANALYTICS_SERVICE_RESPONSE_ERROR);
      }
   }

   private String getAuditResult(Audit auditStub, int retriesCount) {
      // NotAllowedInCurrentState restarts the audit-then-poll sequence through getClientAuditData.
      // The restart uses up one retry of the same count, so it too ends in the retry error.
      try {
         do {
            AuditTypes.AuditResult auditResult = auditStub.get();
            // A null result or a null status counts as not ready and uses up one retry, the same
            // as any status other than DONE.
            if (auditResult != null && auditResult.getStatus() != null
                  && auditResult.getStatus().getEnumValue() == AuditTypes.AuditStatus.Values.DONE) {
               return DataValueToJsonConverter.dvToJson(auditResult.getResult());
            }
            retriesCount++;
            if (retriesCount > MAX_RETRIES_COUNT) {
               throw new DataAgentProxyException(ANALYTICS_SERVICE_RESPONSE_ERROR);
            }
            try {
               Thread.sleep(PH_SERVICE_RETRY_DELAY_MS);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
            }
         } while (true);
      } catch (NotAllowedInCurrentState e) {
         // try to process response again
         if (++retriesCount > MAX_RETRIES_COUNT) {
            throw new DataAgentProxyException(ANALYTICS_SERVICE_RESPONSE_ERROR);
         }
         return getClientAuditData(auditStub, retriesCount);
      } catch (Unauthenticated | IOException e) {
         throw new DataAgentProxyException(AUDIT_DATA_RETRIEVE_ERROR);
      } catch(InternalServerError e) {
         throw new DataAgentProxyException(ANALYTICS_SERVICE_RESPONSE_ERROR);
      }
   }
}
