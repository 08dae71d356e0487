/*
 * Checks MatchingUtility, which compares values of a node with regex patterns held in constraint
 * nodes, and its check of address constraints.
 */
package com.valtarex.mtp.commons.json;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MatchingUtilityTest {

    private final MatchingUtility utility = new MatchingUtility(pairs());

    /**
     * Each entry links a field of the checked node to the constraint field holding its pattern,
     * e.g. 'address' to 'addressPattern'.
     */
    private static Map<String, String> pairs() {
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("address", "addressPattern");
        pairs.put("user", "userPattern");
        return pairs;
    }

    /**
     * Each constraint is keyed by its own JSON text, so each distinct text stays a separate entry.
     */
    private static Map<String, JsonNode> constraints(String... json) throws IOException {
        Map<String, JsonNode> constraints = new LinkedHashMap<>();
        for (String constraint : json) {
            constraints.put(constraint, JsonUtil.toJsonNode(constraint));
        }
        return constraints;
    }

    @Test
    public void anyConstraintWhosePairsAllMatchIsEnough() throws IOException {
        JsonNode node = JsonUtil.toJsonNode("{\"client\":{\"address\":\"10.1.2.3\"},\"user\":\"admin\"}");

        // The first constraint fails on its user pattern and the second matches both, so one fully
        // matching constraint makes the result true.
        assertTrue(utility.isMatchingValueFoundInConstraints(node, constraints(
                "{\"addressPattern\":\"10\\\\..*\",\"userPattern\":\"guest\"}",
                "{\"addressPattern\":\"10\\\\.1\\\\..*\",\"userPattern\":\"adm.*\"}")));
        // With only the first constraint left, the failing user pattern makes the result false.
        assertFalse(utility.isMatchingValueFoundInConstraints(node, constraints(
                "{\"addressPattern\":\"10\\\\..*\",\"userPattern\":\"guest\"}")));
    }

    @Test
    public void emptyConstraintsAndSkippedPairsDoNotMatch() throws IOException {
        JsonNode node = JsonUtil.toJsonNode("{\"address\":\"10.1.2.3\"}");

        assertFalse(utility.isMatchingValueFoundInConstraints(node, constraints()));
        // A constraint holding none of the pattern fields checks nothing and does not count as a
        // match.
        assertFalse(utility.isMatchingValueFoundInConstraints(node, constraints("{\"other\":\"x\"}")));
    }

    @Test
    public void anAddressConstraintIsAnIpOrAValidPattern() {
        assertTrue(MatchingUtility.validatAddressConstraint(new TextNode("192.168.0.1")));
        assertTrue(MatchingUtility.validatAddressConstraint(new TextNode("192\\.168\\..*")));
        // An unclosed group makes this text neither an IP address nor a valid regex.
        assertFalse(MatchingUtility.validatAddressConstraint(new TextNode("192.168.(")));
    }
}
