// Stand-in for the VMOMI core library: the VMODL types of the loaded packages.
package com.vmware.vim.vmomi.core.types;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads VMODL packages through the context class loader. A package lists its types in the
 * resource {@code <package path>/vmodl-types.properties}, one {@code wsdlName=class name} a line.
 */
public final class VmodlContext {

   private final VmodlTypeMap _typeMap = new VmodlTypeMap();

   private VmodlContext() {
   }

   public static VmodlContext createContext(String[] packageNames, boolean failOnMissing) {
      VmodlContext context = new VmodlContext();
      context.loadVmodlPackages(packageNames, failOnMissing);
      return context;
   }

   public void loadVmodlPackages(String[] packageNames, boolean failOnMissing) {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      for (String packageName : packageNames) {
         String resource = packageName.replace('.', '/') + "/vmodl-types.properties";
         try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
               if (failOnMissing) {
                  throw new IllegalArgumentException("No VMODL package " + packageName);
               }
               continue;
            }
            Properties types = new Properties();
            types.load(in);
            for (String wsdlName : types.stringPropertyNames()) {
               _typeMap.add(new VmodlType(wsdlName, Class.forName(types.getProperty(wsdlName), true, loader)));
            }
         } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot load VMODL package " + packageName, e);
         }
      }
   }

   public VmodlTypeMap getVmodlTypeMap() {
      return _typeMap;
   }
}
