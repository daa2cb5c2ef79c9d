// Stand-in for the local analytics service's vAPI binding: the audit service.
package com.vmware.analytics.local.vapi.client;

/**
 * Audits the data collected for CEIP.
 */
public interface Audit {

   /**
    * Starts an audit of the collected records.
    */
   void audit();

   /**
    * @return the last audit's result.
    * @throws com.vmware.vapi.std.errors.NotAllowedInCurrentState
    *            when no audit has run.
    */
   AuditTypes.AuditResult get();
}
