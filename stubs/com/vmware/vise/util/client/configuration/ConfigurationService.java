// Stand-in for the host platform's configuration service interface, which the host hands in.
package com.vmware.vise.util.client.configuration;

/**
 * The host client's configuration properties.
 */
public interface ConfigurationService {

   /**
    * @return the property's value, or null when it is not set.
    */
   String getProperty(String key);
}
