/*
 * Finds the vCenter service that belongs to a given LDU GUID by searching in three levels: linked
 * VC groups, then each group's services, then each service's endpoints. A service matches when one
 * of its endpoints carries the requested LDU GUID and an instance UUID equal to that service's own
 * GUID, both compared case-insensitively. The private findFirst overloads each return the first
 * match in iteration order, or null. Only getVcService turns a miss into an exception.
 */
package com.vmware.vsphere.client.ceip.util;

import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;
import com.vmware.vise.vim.commons.vcservice.VcService;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CEIP Utils class
 */
public final class Utils {
   /**
    * The %s placeholder is filled with the requested LDU GUID.
    */
   static final String NO_VC_SERVICES_ERROR = "Session contains no VC services with LDU = '%s' "
         + "(this indicates connection, login or permission failure.)";
   private static final Logger logger = LoggerFactory.getLogger(Utils.class);

   /**
    * Get the VC service.
    *
    * @param vcGroupRegistry
    *           LinkedVcGroupRegistry
    * @param lduGuid
    *           lduGuid
    * @return vcService VcService
    */
   public static VcService getVcService(LinkedVcGroupRegistry vcGroupRegistry, String lduGuid) {
      logger.debug("Getting VcService from LinkedVcGroupRegistry");
      VcService vcService = Utils.findFirst(lduGuid, vcGroupRegistry.getLinkedVcGroups());
      // A null here means no group contained a matching endpoint. The miss is logged and raised as
      // an unchecked exception, so callers never receive null.
      if (vcService == null) {
         String msg = String.format(Utils.NO_VC_SERVICES_ERROR, lduGuid);
         logger.debug(msg);
         throw new RuntimeException(msg);
      }
      return vcService;
   }

   /**
    * Find first filters the sequence of VcServices for the search by vc guid.
    *
    * @param lduGuid
    *           String
    * @param vcGroups
    *           LinkedVcGroup[]. VC sequence
    * @return VcService, null if VC is not found
    */
   private static VcService findFirst(
         String lduGuid,
         LinkedVcGroup[] vcGroups) {
      logger.debug("Getting VcService from LinkedVcGroup[] for the following lduGuid: '{}'",
            lduGuid);
      VcService result;
      // Groups are searched in array order. The first group that yields a match ends the search,
      // even if later groups would also match.
      for (LinkedVcGroup linkedVcGroup : vcGroups) {
         result = findFirst(lduGuid, linkedVcGroup.getVcServices());
         if (result != null) {
            logger.debug("Found VcService in ldu={} with serviceId={}",
                  lduGuid, result.getServiceGuid());
            return result;
         }
      }

      logger.debug("Couldn't find VcService in LinkedVcGroup[] with lduGuid='{}'. Returning null",
            lduGuid);
      return null;
   }

   private static VcService findFirst(
         String lduGuid,
         Collection<VcService> vcServices) {
      logger.debug("Searching for VcService in Collection<VcService> with lduGuid='{}'",
            lduGuid);

      for (VcService vcService : vcServices) {
         // A service with a blank GUID is skipped. Its endpoints could not pass the instance-UUID
         // comparison against it anyway.
         if (!StringUtils.isBlank(vcService.getServiceGuid())) {
            logger.trace("Looking in VcService with ServiceGuid='{}'",
                  vcService.getServiceGuid());

            ServiceEndpointEx serviceEndPoints[] = vcService.getServiceEndPoints();
            ServiceEndpointEx foundEndPoint = findFirst(
                  lduGuid,
                  vcService.getServiceGuid(),
                  serviceEndPoints);
            if (foundEndPoint != null) {
               logger.debug("Successfully got VcService with the following ServiceGuid: {}",
                     vcService.getServiceGuid());
               return vcService;
            }
         }

      }
      logger.debug("Couldn't find VcService in Collection<VcService> with lduGuid='{}'." +
            " Returning null", lduGuid);

      return null;

   }

   private static ServiceEndpointEx findFirst(
         String lduGuid,
         String vcServiceGuid,
         ServiceEndpointEx[] serviceEndPoints) {

      logger.debug("Searching for ServiceEndpointEx in "
            + "ServiceEndpointEx[] with lduGuid='{}' and ServiceGuid='{}'",
            lduGuid,
            vcServiceGuid);

      // The endpoint found is used only as a yes/no signal. The caller returns the owning service,
      // not the endpoint.
      for (ServiceEndpointEx serviceEP : serviceEndPoints) {

         logger.trace("serviceEP.getLduGuid()='{}' and ServiceGuid='{}'",
               serviceEP.getLduGuid(),
               serviceEP.getInstanceUuid());

         // The endpoint's fields are null-checked, but lduGuid and vcServiceGuid are lowercased
         // directly, so both must be non-null. vcServiceGuid is non-blank because of the caller's
         // check. Both equality tests must hold on the same endpoint. For example, an endpoint
         // with LDU "AbC" and instance UUID "X1" matches the request lduGuid "abc" for service
         // GUID "x1".
         if (serviceEP.getLduGuid() != null

               && serviceEP.getLduGuid().toLowerCase().equals(lduGuid.toLowerCase())

               && serviceEP.getInstanceUuid() != null

               && serviceEP.getInstanceUuid().toLowerCase().equals(vcServiceGuid.toLowerCase())) {
            logger.debug(String.format(
                  "Found ServiceEndpointEx.URL ='%s' with lduGuid='%s' and ServiceGuid='%s'",
                  serviceEP.url,
                  lduGuid,
                  vcServiceGuid));
            return serviceEP;
         }
      }

      // Reaching here means none of this service's endpoints matched both GUIDs, so the caller
      // moves on to the next service.
      logger.debug("Couldn't find ServiceEndpointEx with lduGuid='{}' and ServiceGuid='{}'."
            + " Returning null",
            lduGuid,
            vcServiceGuid);
      return null;

   }

}
