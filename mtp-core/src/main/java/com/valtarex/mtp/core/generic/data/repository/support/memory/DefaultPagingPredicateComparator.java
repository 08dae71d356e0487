package com.valtarex.mtp.core.generic.data.repository.support.memory;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their key, so entries that the sort comparators rank equal still get the
 * same order on every page. It is Serializable so it can be sent inside a PagingPredicate.
 */
public class DefaultPagingPredicateComparator implements Comparator<Map.Entry<String, JsonNode>>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Map.Entry<String, JsonNode> o1, Map.Entry<String, JsonNode> o2) {
		return o1.getKey().compareTo(o2.getKey());
	}
}
