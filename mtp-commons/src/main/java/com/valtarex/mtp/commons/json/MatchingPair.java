/*
 * Checks one pair of property names. The value found under one name in a statement tree must fully
 * match, as a regular expression, the value found under the other name in a constraint tree.
 * isPairMatching folds that outcome into a running MatchingResult, so pairs can be evaluated in
 * sequence, each one passed the previous result.
 */
package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MatchingPair {

    private final String statement;
    private final String expectedRegex;

    private static final Logger LOGGER = LoggerFactory.getLogger(MatchingPair.class);

    public MatchingPair(String statement, String expectedRegex) {
        this.statement = statement;
        this.expectedRegex = expectedRegex;
    }

    /**
     * findValue searches the whole tree and takes the first field with that name at any depth. A
     * null tree gives null, which callers treat as an error. A missing property gives an empty
     * string, which means "skip this pair".
     */
    protected String getValueFromTree(String propertyToFind, JsonNode tree) {
        if(tree == null) {
            LOGGER.error("Tree node is null. It could not get value for property {}.", propertyToFind);
            return null;
        }

        JsonNode valueNode = tree.findValue(propertyToFind);
        if(valueNode == null) {
            LOGGER.debug("value for property {} was not found in tree {}.", propertyToFind, tree);
            return "";
        }
        else {
            LOGGER.debug("value {} for property {} was found in tree {}.", valueNode, propertyToFind, tree);
            return valueNode.asText();
        }
    }

    public MatchingResult isPairMatching(final JsonNode statementTree, final JsonNode expectedRegexTree, final MatchingResult initialResult) {
        MatchingResult result = initialResult;

        if(initialResult == null) {
            result = MatchingResult.INITIAL;
        }


        String statementValue = getValueFromTree(statement, statementTree);
        if(statementValue == null) {
            LOGGER.error("Could not check matching. Statement value is null.");
            return MatchingResult.FINAL;
        }
        else if(statementValue.isEmpty()) {
            return result;
        }

        String expectedRegexValue = getValueFromTree(expectedRegex, expectedRegexTree);
        if(expectedRegexValue == null) {
            LOGGER.error("Could not check matching. Expected regex value is null.");
            return MatchingResult.FINAL;
        }
        else if(expectedRegexValue.isEmpty()) {
            return result;
        }

        result = result.chain(statementValue.matches(expectedRegexValue));

        LOGGER.debug("Matching statement value {} with expected regex {}. Result is: {}", statementValue, expectedRegexValue, result);

        return result;
    }
}
