package com.vmware.ph.ceip.authentication;

import com.vmware.vcenter.apigw.api.sso.ServicePrincipal;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds requests that carry a simulated DS session. Each request returned by simulate is meant to
 * be passed back to close once the work is done.
 */
public interface DsSessionSimulator {

   /**
    * Simulates a DS session based on the specified service principal and a validation token.
    *
    * @param servicePrincipal
    *           service principal associated with the DS request.
    * @param validationToken
    *           validation token associated with the DS request.
    * @return {@link HttpServletRequest} object with dummy session.
    */
   HttpServletRequest simulate(ServicePrincipal servicePrincipal, String validationToken);

   /**
    * Closes the simulated DS session.
    *
    * @param httpRequest
    *           <code>HttpServletRequest</code> object containing the simulated session.
    */
   void close(HttpServletRequest httpRequest);
}
