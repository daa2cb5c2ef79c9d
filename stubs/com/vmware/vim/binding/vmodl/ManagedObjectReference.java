// Stand-in for the VMODL binding: a managed object reference.
package com.vmware.vim.binding.vmodl;

import java.util.Objects;

/**
 * Names a managed object by its type's WSDL name and its id.
 */
public class ManagedObjectReference {

   private final String _type;
   private final String _value;

   public ManagedObjectReference(String type, String value) {
      _type = type;
      _value = value;
   }

   public String getType() {
      return _type;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof ManagedObjectReference && Objects.equals(_type, ((ManagedObjectReference) other)._type)
            && Objects.equals(_value, ((ManagedObjectReference) other)._value);
   }

   @Override
   public int hashCode() {
      return Objects.hash(_type, _value);
   }

   @Override
   public String toString() {
      return _type + ":" + _value;
   }
}
