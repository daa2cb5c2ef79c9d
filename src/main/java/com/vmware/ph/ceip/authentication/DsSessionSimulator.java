package com.vmware.ph.ceip.authentication;

import com.vmware.ph.ceip.authentication.solutionuser.SolutionUserAuthenticationConfig;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds requests that carry a simulated DS session. Each request returned by simulate is meant to
 * be passed back to close once the work is done.
 */
public interface DsSessionSimulator {

   /**
    * Simulates a DS session for the specified solution user on behalf of the given user name.
    *
    * @param authConfig
    *           solution user configuration whose key and certificate acquire the session token.
    * @param simulationUserName
    *           user name associated with the DS request.
    * @return {@link HttpServletRequest} object with dummy session.
    * @throws SessionSimulationException
    *            if the session life-cycle listener rejects the simulated session.
    */
   HttpServletRequest simulate(SolutionUserAuthenticationConfig authConfig, String simulationUserName)
         throws SessionSimulationException;

   /**
    * Closes the simulated DS session.
    *
    * @param httpRequest
    *           <code>HttpServletRequest</code> object containing the simulated session.
    */
   void close(HttpServletRequest httpRequest);
}
