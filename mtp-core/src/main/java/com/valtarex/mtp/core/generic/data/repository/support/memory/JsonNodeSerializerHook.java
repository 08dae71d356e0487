/*
 * Registers a Hazelcast serializer for JsonNode values, such as the repository map's entries: each
 * node is written as its JSON text and parsed back on read. Hazelcast matches the type through
 * getSerializationType and tags the stream with getTypeId.
 */
package com.valtarex.mtp.core.generic.data.repository.support.memory;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.Serializer;
import com.hazelcast.nio.serialization.SerializerHook;
import com.hazelcast.nio.serialization.StreamSerializer;

import java.io.IOException;

public class JsonNodeSerializerHook implements SerializerHook<JsonNode> {

	/**
	 * Type id written with each serialized value; it must stay stable and distinct from other
	 * custom serializers, or stored values cannot be matched to this serializer.
	 */
	private static final int JSON_NODE_TYPE = 1000;
	
	@Override
	public Class<JsonNode> getSerializationType() {
		return JsonNode.class;
	}

	@Override
	public boolean isOverwritable() {
		return false;
	}

	@Override
	public Serializer createSerializer() {
		return new JsonNodeSerializer();
	}
	
	/*
	 * Serializes a JsonNode as its JSON text
	 */
	private static class JsonNodeSerializer implements StreamSerializer<JsonNode>{

		@Override
		public void write(ObjectDataOutput out, JsonNode object) throws IOException {
			String jsonValue = JsonUtil.toJson(object);
			out.writeUTF(jsonValue);
		}

		@Override
		public JsonNode read(ObjectDataInput in) throws IOException {
			String jsonValue = in.readUTF();
			return JsonUtil.toJsonNode(jsonValue);
		}

		@Override
		public int getTypeId() {
			return JSON_NODE_TYPE;
		}

		@Override
		public void destroy() {
		}
		
	}

}
