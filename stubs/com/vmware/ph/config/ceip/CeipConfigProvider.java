// Stand-in for the CEIP configuration provider interface, which the host hands in.
package com.vmware.ph.config.ceip;

/**
 * Tells whether CEIP is enabled.
 */
public interface CeipConfigProvider {

   boolean isCeipEnabled();
}
