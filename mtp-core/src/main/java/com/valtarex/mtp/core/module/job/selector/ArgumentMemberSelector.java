/*
 * Filters cluster members by their attributes against a JSON array of name/value pairs.
 */
package com.valtarex.mtp.core.module.job.selector;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.hazelcast.core.Member;
import com.hazelcast.core.MemberSelector;

public class ArgumentMemberSelector implements MemberSelector {

	private ArrayNode argumentSelector;

	public ArgumentMemberSelector(ArrayNode argumentSelector) {
		this.argumentSelector = argumentSelector;
	}

	/**
	 * A null array selects every member, as does an empty one. Otherwise all pairs must match. A
	 * missing attribute compares as "", and the loop stops at the first mismatch.
	 */
	@Override
	public boolean select(Member member) {

		if (argumentSelector == null) {
			return true;
		} else {
			boolean selectMe = true;

			for (int i = 0; i < argumentSelector.size() && selectMe; i++) {
				JsonNode jsonNode = argumentSelector.get(i);

				selectMe = member.getAttributes().getOrDefault(jsonNode.get("argumentName").asText(), "").equals(jsonNode.get("argumentValue").asText());
			}

			return selectMe;
		}
	}

}
