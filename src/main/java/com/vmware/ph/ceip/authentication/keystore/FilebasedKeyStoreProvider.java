/*
 * Loads a key store of the JVM's default type from a file path and unlocks it with the caller's
 * password. loadKeyStore first turns the path into a File and checks that it is a regular file,
 * then opens a stream on it and loads the key store from that stream. Both a missing file and any
 * I/O or security failure while loading end up as an InitializationException. The storeName
 * argument is only logged. The two nested creator classes wrap File and FileInputStream
 * construction so tests can swap them.
 */
package com.vmware.ph.ceip.authentication.keystore;

import com.vmware.ph.ceip.authentication.InitializationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that load a file-based key store protecting it with provided
 * password.
 *
 */
public class FilebasedKeyStoreProvider {

   private static final Logger logger = LoggerFactory
         .getLogger(FilebasedKeyStoreProvider.class);

   /**
    * These are instance fields rather than static calls so a test in this package can replace how
    * files and streams are created.
    */
   private final FileCreator fileCreator = new FileCreator();
   private final FileInputStreamCreator fileInputStreamCreator = new FileInputStreamCreator();

   /**
    * Loads a key store using specified parameters
    */
   public KeyStore loadKeyStore(String storeName, String keyStoreFilePath,
         char[] keyStorePassword) {
      logger.debug("Loading file-based keyStore from {} ignoring the storeName={}",
            keyStoreFilePath, storeName);
      File keyStoreFile = getSolutionKeyStoreLocation(keyStoreFilePath);
      return loadFileBasedKeyStore(keyStoreFile, keyStorePassword);
   }

   private File getSolutionKeyStoreLocation(String keyStoreFilePath) {
      File keyStore = fileCreator.create(keyStoreFilePath);
      // isFile rejects both a missing path and a directory, so either case fails here and reports
      // the absolute path instead of failing later inside KeyStore.load.
      if (!keyStore.isFile()) {
         throw new InitializationException(String.format(
               "Key store file cannot be found; searched location: '%s'.",
               keyStore.getAbsolutePath()));
      }
      return keyStore;
   }

   private KeyStore loadFileBasedKeyStore(File keyStoreFile, char[] keyStorePassword) {

      InputStream keyStoreSrc = null;
      logger.debug("loading file-based keystore from file : "
            + keyStoreFile.getAbsolutePath());
      KeyStore keyStore;
      try {
         // FileNotFoundException is an IOException, so failing to open the file is caught below
         // and keyStoreSrc stays null.
         keyStoreSrc = fileInputStreamCreator.create(keyStoreFile);
         // The default type comes from the JVM's keystore.type security property, so the file must
         // be in that format.
         keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
         keyStore.load(keyStoreSrc, keyStorePassword);
         logger.debug("File-based keystore loaded successfully.");
      } catch (IOException | GeneralSecurityException e) {
         String msg = "Failed to load the keystore " + keyStoreFile.getAbsolutePath();
         logger.debug(msg, e);
         throw new InitializationException(msg, e);
      } finally {
         // Runs on success and on failure alike, and closeQuietly ignores a null stream.
         IOUtils.closeQuietly(keyStoreSrc);
      }
      return keyStore;
   }

   /**
    * Exists to facilitate testing as well as make the class have less static
    * interactions
    */
   static class FileCreator {
      public File create(String filePath) {
         return new File(filePath);
      }
   }

   /**
    * Exists to facilitate testing as well as make the class have less static
    * interactions
    */
   static class FileInputStreamCreator {
      public FileInputStream create(File f) throws FileNotFoundException {
         return new FileInputStream(f);
      }
   }
}
