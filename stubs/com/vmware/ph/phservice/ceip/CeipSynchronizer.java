// Stand-in for the CEIP back end's synchronizer interface.
package com.vmware.ph.phservice.ceip;

/**
 * Synchronizes the CEIP consent periodically between start and stop.
 */
public interface CeipSynchronizer {

   void start();

   void stop();
}
