package com.valtarex.mtp.core.generic.data.repository.support.memory;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Orders map entries by one top-level field of the JSON value. It is Serializable so it can be
 * sent inside a PagingPredicate.
 */
public class JsonNodePropertyComparator implements Comparator<Map.Entry<String, JsonNode>>, Serializable {

	private static final Logger LOGGER = LoggerFactory.getLogger(JsonNodePropertyComparator.class);

	private static final long serialVersionUID = 1L;

	private String attributeName;
	private int direction;

	public JsonNodePropertyComparator(String attributeName, boolean ascending) {
		this.attributeName = attributeName;
		this.direction = ascending ? 1 : -1;
	}

	@Override
	public int compare(Map.Entry<String, JsonNode> o1, Map.Entry<String, JsonNode> o2) {
		try {
			// Assumption: Comparable fields. Can be extended to support more field types.
			Object o1Field = unwrap(o1.getValue().get(attributeName));
			Object o2Field = unwrap(o2.getValue().get(attributeName));

			return compareObjects(o1Field, o2Field);
		} catch (Exception ignore) {
			LOGGER.error("Error while comparing Map.Entry<String, JsonNode>, e={}", ignore);
		}
		return 0;
	}

	private int compareObjects(Object o1Field, Object o2Field) {
		// Case 1: return same value if both objects are null
		if (o1Field == null && o2Field == null) {
			return 0;
		}
		// remaining cases: at least one of them is not null; a null value
		// sorts last in ascending order.
		if (o1Field == null) {
			// With direction -1, descending order puts null values first.
			return direction;
		}
		if (o2Field == null) {
			return -1 * direction;
		}
		// Values of different types are ordered by their type name. Numbers are all BigDecimal.
		if (!o1Field.getClass().equals(o2Field.getClass())) {
			return direction * o1Field.getClass().getName().compareTo(o2Field.getClass().getName());
		}
		// Case 2: return value by comparing them as Comparable ...
		if (o1Field instanceof Comparable && o2Field instanceof Comparable) {
			int rc = ((Comparable) o1Field).compareTo(o2Field);
			return direction * rc;
		}
		// Case 3: return same value only as last resort
		return 0;
	}

	/**
	 * Object and array nodes come back as JsonNode, which is not Comparable, so nodes of the same
	 * kind compare equal.
	 */
	private Object unwrap(Object object) {
		JsonNode node = object instanceof JsonNode ? (JsonNode) object : null;
		if (node != null && node.isValueNode()) {
			if (node.isTextual()) {
				return node.asText();
			}
			if (node.isBoolean()) {
				return node.asBoolean();
			}
			if (node.isNumber()) {
				return node.decimalValue();
			}
			if (node.isLong()) {
				return node.asLong();
			}
			if (node.isBigDecimal()) {
				return node.decimalValue();
			}
			if (node.isDouble()) {
				return node.doubleValue();
			}
			if (node.isFloat()) {
				return node.floatValue();
			}
			if (node.isBigInteger()) {
				return node.bigIntegerValue();
			}
			if (node.isNull()) {
				return null;
			}
		}
		return object;
	}

}
