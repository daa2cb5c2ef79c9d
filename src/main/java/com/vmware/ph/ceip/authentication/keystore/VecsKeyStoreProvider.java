package com.vmware.ph.ceip.authentication.keystore;

import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a system-wide key store from VECS through the VKS provider, using a
 * reflectively loaded com.vmware.provider.VecsLoadStoreParameter.
 *
 */
public class VecsKeyStoreProvider {
   private static final Logger _logger = LoggerFactory.getLogger(VecsKeyStoreProvider.class);

   /**
    * Package-visible and non-final, so code in this package can substitute another class name.
    */
   static String VECS_LOAD_PARAMETER_CLASSNAME;
   static {
      // We need it in a variable, in order to avoid the import of the class
      // which is only available in java.ext as part of the VC.
      VECS_LOAD_PARAMETER_CLASSNAME = "com.vmware.provider.VecsLoadStoreParameter";
   }

   private final KeyStoreInstantiator keyStoreInstantiator = new KeyStoreInstantiator();
   private final LoadStoreParameterLoader lspLoader = new LoadStoreParameterLoader();

   /**
    * Loads a system-wide keystore using the provided parameters. It will fail
    * with an exception if the underlying key store (VECS) is not available and
    * our framework will run in a simple file-based key store.
    *
    * @param storeName
    *           the store name to load.
    * @return the created keystore on success
    * @throws KeyStoreException
    *            if the underlying key store (VECS) is not available and our
    *            framework will run in a simple file-based key store.
    *
    */
   public KeyStore loadKeyStore(String storeName) throws KeyStoreException {
      try {
         _logger.debug("loadSystemWideKeyStore for storeName = " + storeName);
         // Throws KeyStoreException when no provider registers "VKS". Callers rely on exactly this
         // type to fall back to a file-based store.
         KeyStore keyStore = keyStoreInstantiator.getInstance("VKS");
         KeyStore.LoadStoreParameter loadParam = lspLoader
               .loadParam(VECS_LOAD_PARAMETER_CLASSNAME, storeName);
         
         _logger.debug("SystemWideKeyStore loaded successfully for storeName = " + storeName);
         // IOException or certificate errors from load fall into the generic catch and become
         // RuntimeException, so they do not trigger the fallback.
         keyStore.load(loadParam);

         return keyStore;

      } catch (KeyStoreException e) {
         _logger.debug(
               "The VKS provider is not available. We're most likely running in development"
                     + " mode. Let the exception through so the caller can know to fall"
                     + " back to a file-based key store.");
         throw e;
      } catch (ClassNotFoundException e) {
         _logger.debug("Should not be possible to happen."
               + "  if the VECS provider is available, so should be the VecsLoadStoreParameter");
         throw new KeyStoreException(
               String.format(
                     "VECS LoadStoreParameter type %s not available on java.ext classpath.",
                     VECS_LOAD_PARAMETER_CLASSNAME),
               e);
      } catch (Exception e) {
         String message = "Failed to load system-wide VECS key store: " + e.getMessage();
         _logger.error(message, e);
         throw new RuntimeException(message, e);
      }
   }

   /**
    * Exists to facilitate testing as well as make the class have less static
    * interactions
    */
   static class KeyStoreInstantiator {
      public KeyStore getInstance(String type) throws KeyStoreException {
         return KeyStore.getInstance(type);
      }
   }

   /**
    * Exists to facilitate testing as well as make the class have less static
    * interactions
    */
   static class LoadStoreParameterLoader {
      public KeyStore.LoadStoreParameter loadParam(String className, String storeName)
            throws InstantiationException,
            IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException,
            NoSuchMethodException,
            SecurityException,
            ClassNotFoundException {
         // Resolved at runtime so this class compiles and loads without the VECS classes present.
         Class<?> c = Class.forName(className);

         // The class must have a public constructor taking a single String, the store name.
         return (KeyStore.LoadStoreParameter) c
               .getConstructor(String.class)
               .newInstance(storeName);
      }
   }
}
