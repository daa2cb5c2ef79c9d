// Stand-in for the host platform's keystore service interface, which the host hands in.
package com.vmware.vise.vim.commons.ssl;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * The system-wide trusted certificates.
 */
public interface KeystoreService {

   KeyStore getKeyStore();

   X509Certificate[] getSslTrustCertificates();
}
