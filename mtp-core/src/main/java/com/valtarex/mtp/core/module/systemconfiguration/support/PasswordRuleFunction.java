/*
 * Turns one JSON rule node into a Passay rule, or empty when the node does not apply.
 */
package com.valtarex.mtp.core.module.systemconfiguration.support;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Function;

import org.passay.Rule;

public interface PasswordRuleFunction extends Function<ObjectNode, Optional<Rule>> {
    
}
