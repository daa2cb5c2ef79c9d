// Stand-in for the host platform's lookup utilities.
package com.vmware.vise.vim.lookup;

import com.vmware.sso.tokenmgmt.SsoDomain;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;

import java.util.Optional;

/**
 * Reads service registrations.
 */
public final class LookupUtil {

   /**
    * The registration attribute that names the service's SSO domain.
    */
   public static final String SSO_DOMAIN_ATTRIBUTE = "ssoDomain";

   private LookupUtil() {
   }

   /**
    * @return the SSO domain named by the registration, empty when it names none.
    */
   public static Optional<SsoDomain> getSsoDomain(Info info) {
      if (info.getServiceAttributes() != null) {
         for (Attribute attribute : info.getServiceAttributes()) {
            if (SSO_DOMAIN_ATTRIBUTE.equals(attribute.getKey())) {
               return Optional.of(new SsoDomain(attribute.getValue()));
            }
         }
      }
      return Optional.empty();
   }

   /**
    * @return the first endpoint of the type, or null.
    */
   public static Endpoint getEndpoint(Info info, String endpointType) {
      for (Endpoint endpoint : info.getServiceEndpoints()) {
         if (endpointType.equals(endpoint.getEndpointType().getType())) {
            return endpoint;
         }
      }
      return null;
   }
}
