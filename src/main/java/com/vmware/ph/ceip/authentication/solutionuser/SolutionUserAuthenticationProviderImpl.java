/*
 * Supplies the two fixed solution-user configurations, each using the same string as both VECS
 * keystore name and key alias. Both are built when the provider is constructed, but their keys
 * load only on first use. Each getter returns the same instance on every call, so one provider
 * loads each key at most once after a success.
 */
package com.vmware.ph.ceip.authentication.solutionuser;

public class SolutionUserAuthenticationProviderImpl
      implements SolutionUserAuthenticationProvider {

   private static final String VSPHERE_WEBCLIENT = "vsphere-webclient";
   private static final String VPXD_EXTENSION = "vpxd-extension";
   private final SolutionUserAuthenticationConfig vsphereWebclient;
   public final SolutionUserAuthenticationConfig vpxdExtension =
         new SolutionUserAuthenticationConfig(VPXD_EXTENSION, VPXD_EXTENSION);

   public SolutionUserAuthenticationProviderImpl() {
      vsphereWebclient = new SolutionUserAuthenticationConfig(VSPHERE_WEBCLIENT,
            VSPHERE_WEBCLIENT);
   }

   @Override
   public SolutionUserAuthenticationConfig getVsphereWebclient() {
      return vsphereWebclient;
   }

   @Override
   public SolutionUserAuthenticationConfig getVpxdExtension() {
      return vpxdExtension;
   }
}
