/*
 * Immutable value pairing a vCenter UUID with a flag for whether collection was enabled, both
 * fixed by the constructor and read through getters.
 */
package com.vmware.vsphere.client.ceip;

/**
 * Represents vCenter configuration for the customer experience improvement program
 */
public class CmcVcConfiguration {

   private final String _vcUuid;
   private final boolean _wasCollectionEnabled;

   public CmcVcConfiguration(String vcUuid, boolean wasCollectionEnabled) {
      this._vcUuid = vcUuid;
      this._wasCollectionEnabled = wasCollectionEnabled;
   }

   public String getVcUuid() {
      return _vcUuid;
   }

   public boolean wasCollectionEnabled() {
      return _wasCollectionEnabled;
   }

   @Override
   public String toString() {
      // A null UUID prints as "null", because string concatenation is used.
      return "[UUID=" + _vcUuid + ", wasCollectionEnabled=" + _wasCollectionEnabled + "]";
   }
}
