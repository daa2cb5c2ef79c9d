// Stand-in for the local analytics service: one in-process service per URL that audits the records of a JSON file.
package com.vmware.analytics.local.vapi.client;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.NotAllowedInCurrentState;
import com.vmware.vapi.std.errors.Unauthenticated;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Serves {@link Audit} to callers with a SAML token and key. The records are read from the JSON
 * file named by {@value #AUDIT_RECORDS_FILE}; without one there are none.
 */
public final class AnalyticsServer implements ApiProvider {

   public static final String AUDIT_RECORDS_FILE = "analytics.auditRecordsFile";

   private static final ConcurrentMap<String, AnalyticsServer> _servers = new ConcurrentHashMap<>();

   private DataValue _auditedRecords;

   private AnalyticsServer() {
   }

   public static AnalyticsServer at(String url) {
      return _servers.computeIfAbsent(url, u -> new AnalyticsServer());
   }

   @Override
   public synchronized Object invoke(String serviceId, String operationId,
         ExecutionContext.SecurityContext securityContext) {
      if (securityContext == null || securityContext.getSamlToken() == null
            || securityContext.getPrivateKey() == null) {
         throw new Unauthenticated("A SAML token and its key are required");
      }
      if (!Audit.class.getName().equals(serviceId)) {
         throw new IllegalArgumentException("No service " + serviceId);
      }
      switch (operationId) {
      case "audit":
         _auditedRecords = new DataValue(readRecords());
         return null;
      case "get":
         if (_auditedRecords == null) {
            throw new NotAllowedInCurrentState("No audit has run");
         }
         return new AuditTypes.AuditResult(new AuditTypes.AuditStatus(AuditTypes.AuditStatus.Values.DONE),
               _auditedRecords);
      default:
         throw new IllegalArgumentException("No operation " + operationId + " in " + serviceId);
      }
   }

   private static Object readRecords() {
      String recordsFile = System.getProperty(AUDIT_RECORDS_FILE);
      if (recordsFile == null) {
         return Collections.emptyList();
      }
      try (JsonParser parser = new JsonFactory().createParser(new File(recordsFile))) {
         parser.nextToken();
         return read(parser);
      } catch (IOException e) {
         throw new InternalServerError("Cannot read the audit records " + recordsFile + ": " + e.getMessage());
      }
   }

   private static Object read(JsonParser parser) throws IOException {
      JsonToken token = parser.currentToken();
      if (token == JsonToken.START_OBJECT) {
         Map<String, Object> object = new LinkedHashMap<>();
         while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.currentName();
            parser.nextToken();
            object.put(name, read(parser));
         }
         return object;
      }
      if (token == JsonToken.START_ARRAY) {
         List<Object> array = new ArrayList<>();
         while (parser.nextToken() != JsonToken.END_ARRAY) {
            array.add(read(parser));
         }
         return array;
      }
      if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
         return parser.getNumberValue();
      }
      if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
         return parser.getBooleanValue();
      }
      return token == JsonToken.VALUE_STRING ? parser.getText() : null;
   }
}
