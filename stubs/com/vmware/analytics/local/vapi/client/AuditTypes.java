// Stand-in for the local analytics service's vAPI binding: the audit data types.
package com.vmware.analytics.local.vapi.client;

import com.vmware.vapi.data.DataValue;

/**
 * The audit's result and status.
 */
public final class AuditTypes {

   private AuditTypes() {
   }

   /**
    * The status of an audit and, once it is done, the audited records.
    */
   public static final class AuditResult {
      private final AuditStatus _status;
      private final DataValue _result;

      public AuditResult(AuditStatus status, DataValue result) {
         _status = status;
         _result = result;
      }

      public AuditStatus getStatus() {
         return _status;
      }

      public DataValue getResult() {
         return _result;
      }
   }

   /**
    * An audit's status.
    */
   public static final class AuditStatus {
      private final Values _value;

      public AuditStatus(Values value) {
         _value = value;
      }

      public Values getEnumValue() {
         return _value;
      }

      /**
       * The known statuses.
       */
      public enum Values {
         DONE
      }
   }
}
