/*
 * Lazily loads the data-service configuration file from the client app-data folder and serves
 * three required, trimmed properties from it. Each public getter first calls the synchronized
 * initializeOnce, which reads the file only while homeLdu is still null, so homeLdu doubles as the
 * "loaded" flag. A missing key or an unreadable file surfaces as InitializationException. File
 * lookup and loading sit in two nested helper classes held as fields.
 */
package com.vmware.vsphere.client.ceip.util;

import com.vmware.ph.ceip.authentication.InitializationException;
import com.vmware.vise.util.FileUtil;
import com.vmware.vise.util.common.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class responsible for loading data service properties
 * 
 */
public class DsProperties {

   private final static Logger logger = LoggerFactory.getLogger(DsProperties.class);

   /**
    * Created eagerly, but the package-private constructor still lets code in this package build
    * separate instances.
    */
   private static final DsProperties INSTANCE = new DsProperties();

   final static String DATA_SERVICE_CONFIG_FILE = "config/ds.properties";
   final static String SERVICE_HOME_LDU = "service.homeLdu";
   final static String KEYSTORE_PATH = "solutionUser.keyStorePath";
   final static String KEYSTORE_PASSWORD = "solutionUser.keyStorePassword";

   private final PropertiesLoader propertiesLoader = new PropertiesLoader();
   private final DsPropertiesFileLocator dsPropertiesFileLocator = new DsPropertiesFileLocator();

   private String homeLdu;
   /**
    * Filled by doInitializeConfiguration and read only after initializeOnce has run.
    */
   Properties configProperties;

   public static DsProperties getInstance() {
      return INSTANCE;
   }

   DsProperties() {
   }

   public String getHomeLdu() {
      initializeOnce();
      return homeLdu;
   }

   /**
    * Looked up again on every call rather than cached; a missing key throws each time.
    */
   public String getKeyStorePassword() {
      initializeOnce();
      return getConfigProperty(configProperties, KEYSTORE_PASSWORD);
   }

   public String getKeyStorePath() {
      initializeOnce();
      return getConfigProperty(configProperties, KEYSTORE_PATH);
   }

   /**
    * Synchronized so concurrent first calls load the file once; if loading throws, homeLdu stays
    * null and the next call retries.
    */
   private synchronized void initializeOnce() {
      if (null == homeLdu) {
         doInitializeConfiguration();
      }
   }

   private void doInitializeConfiguration() {
      File dsConfigFile = dsPropertiesFileLocator.getDsPropertiesFile(DATA_SERVICE_CONFIG_FILE);
      logger.info("Configuration file ds.properties absolute path=" + dsConfigFile);

      configProperties = propertiesLoader.loadProperties(dsConfigFile);
      // Assigned last so that homeLdu becomes non-null only after the whole load has succeeded.
      homeLdu = getConfigProperty(configProperties, SERVICE_HOME_LDU);
   }

   /**
    * For example, a value of "  /opt/data " comes back as "/opt/data"; an empty value is returned
    * as "" and does not throw.
    */
   static String getConfigProperty(Properties properties, String key) {
      String value = properties.getProperty(key);

      if (null == value) {
         String msg = String.format("Required configuration property `%s' not found in config file `%s'", key,
               DATA_SERVICE_CONFIG_FILE);
         throw new InitializationException(msg);
      }

      // Only the key is logged; values may hold secrets such as the keystore password
      logger.debug("Successfully loaded property with key: '{}'", key);
      return value.trim();
   }

   static class PropertiesLoader {

      public Properties loadProperties(File loadFromFile) {
         String configFilePath = loadFromFile.getAbsolutePath();
         try {
            return FileUtil.loadProperties(configFilePath);
         } catch (IOException e) {
            // InitializationException is unchecked here, since loadProperties declares no throws
            // clause.
            throw new InitializationException("Cannot load properties file: " + configFilePath, e);
         }
      }
   }

   static class DsPropertiesFileLocator {
      public File getDsPropertiesFile(String relativePath) {
         // With "config/ds.properties", this resolves to config/ds.properties under the folder
         // returned by Environment.clientAppDataFolder().
         return new File(Environment.clientAppDataFolder(), relativePath);
      }
   }

}
