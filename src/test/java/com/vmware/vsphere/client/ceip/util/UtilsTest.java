/*
 * Tests two helpers. The first finds the vCenter service whose endpoint matches an LDU id among
 * logged-in linked groups. The second reads a required property and trims it. loggedInGroup builds
 * a LoginSpec with a single VC endpoint and logs the group in before the test registers it.
 */
package com.vmware.vsphere.client.ceip.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ph.ceip.authentication.InitializationException;
import com.vmware.vise.vim.commons.extensions.LinkedVcGroupRegistry;
import com.vmware.vise.vim.commons.extensions.impl.LinkedVcGroupRegistryImpl;
import com.vmware.vise.vim.commons.vcservice.LinkedVcGroup;
import com.vmware.vise.vim.commons.vcservice.LoginSpec;
import com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vise.vim.commons.vcservice.impl.LinkedVcGroupImpl;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class UtilsTest {

   @Test
   void vcGuidsMatchInAnyCaseBlankGuidsAreSkippedAndNoMatchNamesTheLdu() {
      LinkedVcGroupRegistry registry = new LinkedVcGroupRegistryImpl();
      // The service and endpoint ids of this group are blank, so it must be skipped even though
      // its LDU matches.
      registry.getUtils().addStartupLinkedVcGroup(loggedInGroup(" ", "ldu-1", " ", "https://blank.test/sdk"));
      // The upper-case LDU-1 still matches a lookup for ldu-1, so this group's URL is the one
      // returned.
      registry.getUtils().addStartupLinkedVcGroup(loggedInGroup("VC-A", "LDU-1", "vc-a", "https://a.test/sdk"));
      VcService found = Utils.getVcService(registry, "ldu-1");
      assertEquals("https://a.test/sdk", found.getServiceUrl());

      RuntimeException noMatch = assertThrows(RuntimeException.class, () -> Utils.getVcService(registry, "ldu-2"));
      // The failure message must quote the LDU that was searched for.
      assertTrue(noMatch.getMessage().contains("LDU = 'ldu-2'"), noMatch.getMessage());
   }

   @Test
   void aMissingPropertyIsNamedAndValuesAreTrimmed() {
      Properties properties = new Properties();
      // The spaces around the value are removed from what is returned.
      properties.setProperty(DsProperties.SERVICE_HOME_LDU, "  ldu-1 ");
      assertEquals("ldu-1", DsProperties.getConfigProperty(properties, DsProperties.SERVICE_HOME_LDU));
      InitializationException missing = assertThrows(InitializationException.class,
            () -> DsProperties.getConfigProperty(properties, DsProperties.KEYSTORE_PATH));
      assertTrue(missing.getMessage().contains(DsProperties.KEYSTORE_PATH), missing.getMessage());
   }

   private static LinkedVcGroup loggedInGroup(String serviceGuid, String lduGuid, String endpointGuid, String url) {
      LoginSpec loginSpec = new LoginSpec();
      loginSpec.serviceGuid = serviceGuid;
      loginSpec.serviceUrl = url;
      loginSpec.endpoints = new ServiceEndpointEx[] {
            ServiceEndpointEx.buildVcServiceEndpoint(null, lduGuid, endpointGuid, null, url, null) };
      LinkedVcGroupImpl group = new LinkedVcGroupImpl(loginSpec);
      group.login();
      return group;
   }
}
