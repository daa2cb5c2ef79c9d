package com.vmware.vsphere.client.ceip.exception;

/**
 * Transformed exception that is caused by data agent call.
 */
public class DataAgentProxyException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public DataAgentProxyException(Throwable cause) {
      super(cause);
   }

   /**
    * Takes a message id, not display text; AuditStubFactory passes its error keys here.
    */
   public DataAgentProxyException(String messageId) {
      super(messageId);
   }

}
