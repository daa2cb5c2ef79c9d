// Stand-in for the CEIP back end's API provider interface.
package com.vmware.ph.phservice.ceip;

/**
 * Lends CeipApi instances; each borrowed one is handed back with releaseCeipApi.
 */
public interface CeipApiProvider {

   /**
    * @return an API, or null when no CEIP back end is available.
    */
   CeipApi getCeipApi();

   void releaseCeipApi(CeipApi ceipApi);
}
