// Stand-in for the VMOMI core library: one VMODL type.
package com.vmware.vim.vmomi.core.types;

/**
 * A binding class and its WSDL name.
 */
public final class VmodlType {

   private final String _wsdlName;
   private final Class<?> _typeClass;

   VmodlType(String wsdlName, Class<?> typeClass) {
      _wsdlName = wsdlName;
      _typeClass = typeClass;
   }

   public String getWsdlName() {
      return _wsdlName;
   }

   @SuppressWarnings("unchecked")
   public <T> Class<T> getTypeClass() {
      return (Class<T>) _typeClass;
   }
}
