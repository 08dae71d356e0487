/*
 * Builds a Passay LengthRule from a node whose _type is LengthPasswordRule; a missing
 * minimumLength reads as 0 and a missing maximumLength as Integer.MAX_VALUE, so either bound may
 * be left out.
 */
package com.valtarex.mtp.core.module.systemconfiguration.support;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import org.passay.LengthRule;
import org.passay.Rule;

public class LengthPasswordRuleFunction implements PasswordRuleFunction {

    @Override
    public Optional<Rule> apply(ObjectNode ruleNode) {
        return Optional.ofNullable(ruleNode)
                .filter(node -> "LengthPasswordRule".equals(node.path("_type").asText()))
                .map(node -> new LengthRule(node.path("minimumLength").asInt(), node.path("maximumLength").asInt(Integer.MAX_VALUE)));
    }

}
