// Stand-in for the CEIP back end's Cis context provider interface.
package com.vmware.ph.phservice.common.cis;

/**
 * Provides the context for calling Cis APIs.
 */
public interface CisContextProvider {

   CisContext getCisContext();
}
