// Stand-in for the vAPI runtime: writes a DataValue as JSON with jackson-core.
package com.vmware.vapi.internal.protocol.common.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.internal.protocol.common.SerializerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Serializes data values straight to a stream.
 */
public class JsonDirectSerializer {

   private final JsonFactory _factory;

   public JsonDirectSerializer(JsonFactory factory) {
      _factory = factory;
   }

   public void serialize(DataValue value, OutputStream out, SerializerConfig config) throws IOException {
      try (JsonGenerator generator = _factory.createGenerator(out)) {
         if (config.isPrettyPrint()) {
            generator.useDefaultPrettyPrinter();
         }
         write(value.getValue(), generator);
      }
   }

   private static void write(Object value, JsonGenerator generator) throws IOException {
      if (value instanceof Map) {
         generator.writeStartObject();
         for (Map.Entry<?, ?> field : ((Map<?, ?>) value).entrySet()) {
            generator.writeFieldName(String.valueOf(field.getKey()));
            write(field.getValue(), generator);
         }
         generator.writeEndObject();
      } else if (value instanceof List) {
         generator.writeStartArray();
         for (Object element : (List<?>) value) {
            write(element, generator);
         }
         generator.writeEndArray();
      } else if (value instanceof Number) {
         generator.writeNumber(value.toString());
      } else if (value instanceof Boolean) {
         generator.writeBoolean((Boolean) value);
      } else if (value == null) {
         generator.writeNull();
      } else {
         generator.writeString(value.toString());
      }
   }
}
