package com.vmware.vsphere.client.ceip;

/**
 * The main interface of the CEIP service.
 */
public interface CeipService {

   /**
    * Verifies if the current user is authorized to modify the CEIP state. This method can be used to
    * disable the UI for changing the CEIP state, if user cannot change it.
    *
    * @return True if the current user is allowed to change the CEIP state, false - otherwise.
    */
   boolean isUserCeipAuthorized();

   /**
    * Returns if the CEIP data collection is enabled or not.
    *
    * @return True if the state of data collection is enabled, false - otherwise.
    */
   boolean isCollectionEnabled();

   /**
    * Changes the state of CEIP data collection and data submission.
    *
    * @param enabled True if the state of data collection and data submission should be enabled, false - otherwise.
    */
   void setCollectionEnabled(boolean enabled);

   /**
    * Returns the active state of the CEIP service.
    */
   boolean isActive();

}
