package com.valtarex.mtp.commons.general;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.net.InetAddresses;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for checking an address value given as a JSON node.
 */
public class AddressUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(AddressUtil.class);

    private static final String INVALID_IP_ADDRESS = "Invalid IP Address: ";

    /**
     * Utility function for checking if the address is a valid IP address or a valid regular expression.
     */
    public static boolean validateAddress(JsonNode address) {
            // A null node counts as valid. Only text that is neither an IP literal nor a
            // compilable pattern returns false.
            boolean isValid = true;
            if (address != null) {
                // Callers must pass a text node. Any other node type throws ClassCastException
                // here instead of returning false.
                String addressText = ((TextNode) address).asText();
                if(InetAddresses.isInetAddress(addressText) == false) {
                    //Not a plain IP address, so it must at least compile as a pattern.
                    try {
                        Pattern.compile(addressText);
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
