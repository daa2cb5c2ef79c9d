// Stand-in for the SSO client library: the STS client configuration.
package com.vmware.vim.sso.client;

import java.net.URL;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;

/**
 * Where the STS is, which certificates sign its tokens and which holder-of-key pair asks for them.
 */
public final class SecurityTokenServiceConfig {

   private final ConnectionConfig _connectionConfig;
   private final HolderOfKeyConfig _holderOfKeyConfig;

   public SecurityTokenServiceConfig(ConnectionConfig connectionConfig, X509Certificate[] signingCertificates,
         ExecutorService executorService, HolderOfKeyConfig holderOfKeyConfig) {
      _connectionConfig = connectionConfig;
      _holderOfKeyConfig = holderOfKeyConfig;
   }

   public ConnectionConfig getConnectionConfig() {
      return _connectionConfig;
   }

   public HolderOfKeyConfig getHolderOfKeyConfig() {
      return _holderOfKeyConfig;
   }

   /**
    * The STS URL and the certificates its connection is trusted by.
    */
   public static final class ConnectionConfig {
      private final URL _url;

      public ConnectionConfig(URL url, X509Certificate[] trustedRootCertificates, HostnameVerifier hostnameVerifier) {
         _url = url;
      }

      public URL getUrl() {
         return _url;
      }
   }

   /**
    * The holder-of-key private key and its certificate.
    */
   public static final class HolderOfKeyConfig {
      private final PrivateKey _privateKey;
      private final X509Certificate _certificate;

      public HolderOfKeyConfig(PrivateKey privateKey, X509Certificate certificate, Provider securityProvider) {
         _privateKey = privateKey;
         _certificate = certificate;
      }

      public PrivateKey getPrivateKey() {
         return _privateKey;
      }

      public X509Certificate getCertificate() {
         return _certificate;
      }
   }
}
