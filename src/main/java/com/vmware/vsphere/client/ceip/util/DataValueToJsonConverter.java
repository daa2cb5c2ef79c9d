/*
 * Turns a vAPI DataValue into a JSON string. The vAPI direct JSON serializer, backed by a Jackson
 * factory, writes into an in-memory byte buffer. The bytes are then decoded as UTF-8. IOException
 * from serialization goes to the caller.
 */
package com.vmware.vsphere.client.ceip.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.internal.protocol.common.SerializerConfig;
import com.vmware.vapi.internal.protocol.common.json.JsonDirectSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DataValueToJsonConverter {

   public static String dvToJson(DataValue dv) throws IOException {
      JsonFactory factory = new JsonFactory();
      JsonDirectSerializer directSerializer = new JsonDirectSerializer(factory);
      SerializerConfig serializerConfig = new SerializerConfig(false);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      directSerializer.serialize(dv, outputStream, serializerConfig);
      byte[] result = outputStream.toByteArray();
      // The decoding charset must match the bytes the serializer wrote, or non-ASCII text is
      // garbled.
      return new String(result, StandardCharsets.UTF_8);
   }

}
