// Stand-in for the SSO client library: a SAML token as issued by the stand-in STS.
package com.vmware.vim.sso.client;

import java.time.Instant;

/**
 * A holder-of-key token: its subject, when it expires and whether it may be delegated.
 */
public final class SamlToken {

   private final String _subject;
   private final Instant _expiresAt;
   private final boolean _delegable;

   public SamlToken(String subject, Instant expiresAt, boolean delegable) {
      _subject = subject;
      _expiresAt = expiresAt;
      _delegable = delegable;
   }

   @Override
   public String toString() {
      return "SamlToken[subject=" + _subject + ", expiresAt=" + _expiresAt + ", delegable=" + _delegable + "]";
   }
}
