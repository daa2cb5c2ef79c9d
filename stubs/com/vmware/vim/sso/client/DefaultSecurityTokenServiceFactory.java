// Stand-in for the SSO client library's STS factory: the STS it gives runs in-process.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.SsoException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.Instant;

/**
 * Gives an STS that issues a token to the holder-of-key certificate's subject once the holder
 * proves it has the certificate's private key.
 */
public final class DefaultSecurityTokenServiceFactory {

   private DefaultSecurityTokenServiceFactory() {
   }

   public static SecurityTokenService getSecurityTokenService(SecurityTokenServiceConfig config) {
      // Issues the token in-process rather than calling the STS at the configured URL as the real
      // SSO client does; the URL only seeds the challenge.
      return tokenSpec -> {
         SecurityTokenServiceConfig.HolderOfKeyConfig holderOfKey = config.getHolderOfKeyConfig();
         X509Certificate certificate = holderOfKey.getCertificate();
         byte[] challenge = (config.getConnectionConfig().getUrl() + "@" + System.nanoTime())
               .getBytes(StandardCharsets.UTF_8);
         try {
            String algorithm = "SHA256with" + certificate.getPublicKey().getAlgorithm();
            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(holderOfKey.getPrivateKey());
            signer.update(challenge);
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(certificate);
            verifier.update(challenge);
            if (!verifier.verify(signer.sign())) {
               throw new SsoException("The holder-of-key key does not match the certificate of "
                     + certificate.getSubjectX500Principal());
            }
         } catch (GeneralSecurityException e) {
            throw new SsoException("Cannot prove the holder-of-key key: " + e.getMessage());
         }
         return new SamlToken(certificate.getSubjectX500Principal().getName(),
               Instant.now().plusSeconds(tokenSpec.getTokenLifetime()), tokenSpec.getDelegationSpec().isDelegable());
      };
   }
}
