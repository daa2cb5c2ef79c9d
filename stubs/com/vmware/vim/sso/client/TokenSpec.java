// Stand-in for the SSO client library: what a requested token should be.
package com.vmware.vim.sso.client;

/**
 * The lifetime in seconds and the delegation of a requested token.
 */
public final class TokenSpec {

   private final long _tokenLifetime;
   private final DelegationSpec _delegationSpec;

   private TokenSpec(long tokenLifetime, DelegationSpec delegationSpec) {
      _tokenLifetime = tokenLifetime;
      _delegationSpec = delegationSpec;
   }

   public long getTokenLifetime() {
      return _tokenLifetime;
   }

   public DelegationSpec getDelegationSpec() {
      return _delegationSpec;
   }

   /**
    * Whether the token may be delegated.
    */
   public static final class DelegationSpec {
      private final boolean _delegable;

      public DelegationSpec(boolean delegable) {
         _delegable = delegable;
      }

      public boolean isDelegable() {
         return _delegable;
      }
   }

   /**
    * Builds a spec; without a delegation spec the token is not delegable.
    */
   public static final class Builder {
      private final long _tokenLifetime;
      private DelegationSpec _delegationSpec = new DelegationSpec(false);

      public Builder(long tokenLifetime) {
         _tokenLifetime = tokenLifetime;
      }

      public Builder delegationSpec(DelegationSpec delegationSpec) {
         _delegationSpec = delegationSpec;
         return this;
      }

      public TokenSpec createTokenSpec() {
         return new TokenSpec(_tokenLifetime, _delegationSpec);
      }
   }
}
