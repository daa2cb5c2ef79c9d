/*
 * Tests how DataAppAgentProxy turns the audit service's answers into JSON text, or into a
 * DataAgentProxyException carrying a message key. proxyOver injects an Audit through an
 * AuditStubFactory subclass. That Audit counts its audit() calls and answers get() from a
 * supplier, so each test can script when results become available.
 */
package com.vmware.vsphere.client.ceip.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ceipexample.TestHosts;

import com.vmware.analytics.local.vapi.client.Audit;
import com.vmware.analytics.local.vapi.client.AuditTypes;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.std.errors.NotAllowedInCurrentState;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vsphere.client.ceip.exception.DataAgentProxyException;

import java.util.Collections;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataAppAgentProxyTest {

   @AfterEach
   void unbindSession() {
      SessionUtil.setHttpRequest(null);
   }

   @Test
   void noSessionOrNoKeyGiveTheirErrorKeys() {
      DataAppAgentProxy proxy = new DataAppAgentProxy(new AuditStubFactory());
      SessionUtil.setHttpRequest(null);
      // With no bound request, the proxy fails with the telemetry endpoint error key.
      assertEquals("ceip.dialog.payload.telemetry.endpoint.error",
            assertThrows(DataAgentProxyException.class, proxy::getAuditData).getMessage());
      // A bound session without a key fails later, with the audit data retrieve error key instead.
      TestHosts.bindSessionWithoutKey();
      assertEquals("ceip.dialog.payload.audit.data.retrieve.error",
            assertThrows(DataAgentProxyException.class, proxy::getAuditData).getMessage());
   }

   @Test
   void getBeforeAnAuditStartsTheAuditAgain() {
      int[] audits = { 0 };
      // get() throws NotAllowedInCurrentState until audit() has been called twice. The expected
      // {"audited":2} shows that the proxy answered each refusal by starting another audit, and
      // then returned the records as JSON.
      DataAppAgentProxy proxy = proxyOver(audits, () -> {
         if (audits[0] < 2) {
            throw new NotAllowedInCurrentState("no audit yet");
         }
         return new AuditTypes.AuditResult(new AuditTypes.AuditStatus(AuditTypes.AuditStatus.Values.DONE),
               new DataValue(Collections.singletonMap("audited", audits[0])));
      });
      assertEquals("{\"audited\":2}", proxy.getAuditData());
   }

   @Test
   void aGetThatIsNeverAllowedEndsInTheServiceResponseError() {
      int[] audits = { 0 };
      DataAppAgentProxy proxy = proxyOver(audits, () -> {
         // Every get() is refused, so the proxy has to give up in the end.
         throw new NotAllowedInCurrentState("audit not started");
      });
      assertEquals("ceip.dialog.payload.analytics.service.response.error",
            assertThrows(DataAgentProxyException.class, proxy::getAuditData).getMessage());
      // audit() was called seven times before the proxy gave up, so changing its retry count
      // breaks this assertion.
      assertEquals(7, audits[0]);
   }

   /**
    * A proxy over an audit service that counts its audit() calls in audits[0] and answers get()
    * from the given supplier.
    */
   private static DataAppAgentProxy proxyOver(int[] audits, Supplier<AuditTypes.AuditResult> results) {
      // Counts into the caller's array, so the test can read the total after the proxy returns.
      Audit audit = new Audit() {
         @Override
         public void audit() {
            audits[0]++;
         }

         @Override
         public AuditTypes.AuditResult get() {
            return results.get();
         }
      };
      return new DataAppAgentProxy(new AuditStubFactory() {
         @Override
         public Audit createAuditStub() {
            return audit;
         }
      });
   }
}
