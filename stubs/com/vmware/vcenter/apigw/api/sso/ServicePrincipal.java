// Stand-in for the API gateway's service principal; this module only hands it on.
package com.vmware.vcenter.apigw.api.sso;

/**
 * A service acting under its own identity.
 */
public class ServicePrincipal {
}
