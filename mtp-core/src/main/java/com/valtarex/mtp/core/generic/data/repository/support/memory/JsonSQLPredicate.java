/*
 * Filters Hazelcast map entries with a JsonPath expression: an entry matches when reading the path
 * from its JsonNode value yields at least one result. The expression text is the only serialized
 * state, and the compiled JsonPath is rebuilt from it on deserialization, so the no-argument
 * constructor must be followed by readData before apply is called.
 */
package com.valtarex.mtp.core.generic.data.repository.support.memory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.DataSerializable;
import com.hazelcast.query.Predicate;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import java.io.IOException;
import java.util.Map;

public class JsonSQLPredicate implements Predicate, DataSerializable {
	private static final long serialVersionUID = 1L;
	private String sql;
	private transient JsonPath jsonPath;
	private static final transient Configuration JSONPATH_CONFIGURATION =
			Configuration.defaultConfiguration().addOptions(Option.ALWAYS_RETURN_LIST).jsonProvider(
					new CustomJacksonJsonNodeJsonProvider());

	public JsonSQLPredicate(String sql) {
		this.sql = sql;
		jsonPath = JsonPath.compile(sql);
	}

	public JsonSQLPredicate() {
	}

	@Override
	public boolean apply(Map.Entry mapEntry) {
		Object value = mapEntry.getValue();
		if (!(value instanceof JsonNode)) {
			return false;
		}
		return match((JsonNode) value);
	}

	public boolean match(JsonNode value) {
		// ALWAYS_RETURN_LIST makes every read return an array, so a path that selects one value
		// still yields a one-element array and a match is judged by the array's size.
		ArrayNode ret = (ArrayNode) jsonPath.read(value, JSONPATH_CONFIGURATION);
		return ret.size() != 0;
	}

	@Override
	public void writeData(ObjectDataOutput out) throws IOException {
		out.writeUTF(sql);
	}

	@Override
	public void readData(ObjectDataInput in) throws IOException {
		sql = in.readUTF();
		jsonPath = JsonPath.compile(sql);
	}
}
