// Stand-in for the host platform's feature names.
package com.vmware.vise.util.feature.names;

/**
 * Feature switches.
 */
public enum Feature {
   PUSH_TELEMETRY
}
