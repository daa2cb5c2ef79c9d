// Stand-in for the VMOMI core library: maps binding types to WSDL names and back.
package com.vmware.vim.vmomi.core.types;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The types of a VMODL context, by class and by WSDL name.
 */
public final class VmodlTypeMap {

   private final Map<Class<?>, VmodlType> _byClass = new ConcurrentHashMap<>();
   private final Map<String, VmodlType> _byWsdlName = new ConcurrentHashMap<>();

   void add(VmodlType type) {
      _byClass.put(type.getTypeClass(), type);
      _byWsdlName.put(type.getWsdlName(), type);
   }

   public VmodlType getVmodlType(Class<?> typeClass) {
      return require(_byClass.get(typeClass), typeClass);
   }

   public VmodlType getVmodlType(String wsdlName) {
      return require(_byWsdlName.get(wsdlName), wsdlName);
   }

   private static VmodlType require(VmodlType type, Object key) {
      if (type == null) {
         throw new IllegalArgumentException("No VMODL type " + key + " in the loaded packages");
      }
      return type;
   }
}
