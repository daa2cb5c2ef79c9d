// Stand-in for the VMOMI client library: the client's HTTP configuration holder.
package com.vmware.vim.vmomi.client.http;

/**
 * The HTTP configuration a client is created with.
 */
public final class HttpClientConfiguration {

   private HttpConfiguration _httpConfiguration;

   private HttpClientConfiguration() {
   }

   public void setHttpConfiguration(HttpConfiguration httpConfiguration) {
      _httpConfiguration = httpConfiguration;
   }

   /**
    * Creates configurations.
    */
   public static final class Factory {

      private Factory() {
      }

      public static HttpClientConfiguration newInstance() {
         return new HttpClientConfiguration();
      }
   }
}
