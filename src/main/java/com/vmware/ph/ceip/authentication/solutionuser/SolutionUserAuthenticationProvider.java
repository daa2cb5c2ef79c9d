package com.vmware.ph.ceip.authentication.solutionuser;

/**
 * The point of this interface is to provide the capabilities of retrieving the
 * configuration that will be required to work with SSO in the hope that we'll
 * be able to differentiate between multiple setups (namely Web Client and VPXD)
 * <br>
 * <br>
 * There are two sides to this:
 * <ul>
 * <li>This specifies the name of a SSO registered user that can authenticate
 * with SSO.</li>
 * <li>This specifies the keystore and cert/key pair to be used to actually
 * conduct the authentication.</li>
 * </ul>
 *
 */
public interface SolutionUserAuthenticationProvider {

   /**
    * Get connectivity information for communication with the STS service as a
    * SSO Solution User.
    */
   public SolutionUserAuthenticationConfig getVsphereWebclient();

   /**
    * Gets configuration for the VPXD extension Solution User
    */
   public SolutionUserAuthenticationConfig getVpxdExtension();
}
