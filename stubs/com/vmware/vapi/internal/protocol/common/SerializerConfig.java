// Stand-in for the vAPI runtime: serializer settings.
package com.vmware.vapi.internal.protocol.common;

/**
 * Whether serialized output is indented.
 */
public class SerializerConfig {

   private final boolean _prettyPrint;

   public SerializerConfig(boolean prettyPrint) {
      _prettyPrint = prettyPrint;
   }

   public boolean isPrettyPrint() {
      return _prettyPrint;
   }
}
