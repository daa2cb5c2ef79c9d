// Stand-in for the host platform's feature state service interface, which the host hands in.
package com.vmware.vise.util.feature;

import com.vmware.vise.util.feature.names.Feature;

/**
 * Tells which feature switches are on.
 */
public interface FeatureStateService {

   boolean isEnabled(Feature feature);
}
