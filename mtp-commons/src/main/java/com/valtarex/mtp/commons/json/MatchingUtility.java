package com.valtarex.mtp.commons.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.net.InetAddresses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchingUtility {

    private static final String INVALID_IP_ADDRESS = "Invalid IP Address: ";
    private final List<MatchingPair> matchingPairs = new ArrayList<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(MatchingUtility.class);

    public MatchingUtility() { }

    /**
     * Creates a matching pair for each entry of the given map.
     */
    public MatchingUtility(final Map<String, String> matchingPairMap) {
        // Pairs are chained in the map's key iteration order.
        for(String key : matchingPairMap.keySet()) {
            matchingPairs.add(new MatchingPair(key, matchingPairMap.get(key)));
        }
    }


    /**
     * See if node matches with any of the constraints
     */
    public static boolean isMatchingValueFoundInConstraints(final List<MatchingPair> matchingPairs, final JsonNode node, final Map<String, JsonNode> constraints) {

            // Empty constraints return false, because INITIAL is unmatched. The first matching
            // constraint ends the search, so any one match is enough.
            MatchingResult result = MatchingResult.INITIAL;
            for (final JsonNode constraint : constraints.values()) {
                result = getMatchingResult(node, constraint, matchingPairs);
                if(result.isMatched()) {
                    break;
                }
            }
            return result.isMatched();
    }

    /**
     * See if node matches with any of the constraints
     */
    public boolean isMatchingValueFoundInConstraints(final JsonNode node, final Map<String, JsonNode> constraints) {
        return isMatchingValueFoundInConstraints(this.matchingPairs, node, constraints);
    }

    /**
     * Gets Matching Result for every pair.
     * Stops once a pair reports that the chain is stopped.
     */
    private static MatchingResult getMatchingResult(final JsonNode node, final JsonNode constraint, final List<MatchingPair> matchingPairs) {
        // For one constraint, every pair that finds both values must match. Skipped pairs do not
        // count. If all pairs are skipped, or there are none, the result stays INITIAL and is
        // unmatched.
        MatchingResult result = MatchingResult.INITIAL;
        for(MatchingPair matchingPair : matchingPairs) {
            result = matchingPair.isPairMatching(node, constraint, result);
            if(result.isChainStopped()) {
                 break;
            }
        }
        return result;
    }

    /**
     * Utility function for checking if an inputted address constraint is valid. It could either be a
     * regular IP address or a valid regular expression.
     */
    public static boolean validatAddressConstraint(JsonNode addressConstraint) {
        // A null constraint is valid. A non-text node throws ClassCastException. Other text is
        // valid if it is an IP literal or compiles as a regex.
        boolean isValid = true;
        if (addressConstraint != null) {
            String address = ((TextNode) addressConstraint).asText();
            if(InetAddresses.isInetAddress(address) == false) {
                //Not a plain IP address, so it must at least compile as a pattern.
                try {
                    Pattern.compile(address);
                }
                catch (PatternSyntaxException ex) {
                    LOGGER.error(INVALID_IP_ADDRESS, ex);
                    isValid = false;
                }
            }
        }
        return isValid;
    }
}
