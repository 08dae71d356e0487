/*
 * Builds a Passay rule requiring at least n uppercase letters from a node whose _type is
 * UppercaseCharacterPasswordRule; a null node, another type, or a missing, non-numeric or
 * non-positive numberOfCharacters gives empty.
 */
package com.valtarex.mtp.core.module.systemconfiguration.support;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import org.passay.Rule;
import org.passay.UppercaseCharacterRule;

public class UppercasePasswordRuleFunction implements PasswordRuleFunction {

    @Override
    public Optional<Rule> apply(ObjectNode ruleNode) {
        return Optional.ofNullable(ruleNode)
                .filter(node -> "UppercaseCharacterPasswordRule".equals(node.path("_type").asText()))
                .map(node -> node.path("numberOfCharacters").asInt())
                .filter(n -> n > 0)
                .map(n -> new UppercaseCharacterRule(n));
    }

}
