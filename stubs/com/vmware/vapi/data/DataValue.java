// Stand-in for the vAPI data model: a structured value.
package com.vmware.vapi.data;

/**
 * A value made of maps with string keys, lists, strings, numbers, booleans and null.
 */
public final class DataValue {

   private final Object _value;

   public DataValue(Object value) {
      _value = value;
   }

   public Object getValue() {
      return _value;
   }
}
