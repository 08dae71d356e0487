/*
 * Builds a Passay rule requiring at least n digits from a node whose _type is
 * DigitCharacterPasswordRule; a null node, another type, or a missing, non-numeric or non-positive
 * numberOfCharacters gives empty.
 */
package com.valtarex.mtp.core.module.systemconfiguration.support;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import org.passay.DigitCharacterRule;
import org.passay.Rule;

public class DigitPasswordRuleFunction implements PasswordRuleFunction {

    @Override
    public Optional<Rule> apply(ObjectNode ruleNode) {
        return Optional.ofNullable(ruleNode)
                .filter(node -> "DigitCharacterPasswordRule".equals(node.path("_type").asText()))
                .map(node -> node.path("numberOfCharacters").asInt())
                .filter(n -> n > 0)
                .map(n -> new DigitCharacterRule(n));
    }

}
