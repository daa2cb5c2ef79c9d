// Stand-in for the SSO token management library: an SSO domain, with one local domain.
package com.vmware.sso.tokenmgmt;

import java.util.Objects;

/**
 * An SSO domain, equal to another of the same name.
 */
public final class SsoDomain {

   private static final SsoDomain LOCAL = new SsoDomain("local");

   private final String _name;

   public SsoDomain(String name) {
      _name = Objects.requireNonNull(name);
   }

   public static SsoDomain getLocal() {
      return LOCAL;
   }

   public String getName() {
      return _name;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof SsoDomain && _name.equals(((SsoDomain) other)._name);
   }

   @Override
   public int hashCode() {
      return _name.hashCode();
   }

   @Override
   public String toString() {
      return _name;
   }
}
