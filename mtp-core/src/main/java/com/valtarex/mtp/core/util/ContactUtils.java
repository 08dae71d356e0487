package com.valtarex.mtp.core.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * This class provides functionality to convert the name attributes of a contact to a concatenated displayname. The
 * attribute names which are concatenated during the conversion are defined inside the CONCATENATION_ATTRIBUTE_NAMES
 * objects.
 */
public abstract class ContactUtils {

    private static final String[] CONCATENATION_ATTRIBUTE_NAMES = { "firstname", "middlename",
                                                                    "lastname", "organizationname" };

    private static final String[] CHINESE_CONCATENATION_ATTRIBUTE_NAMES = { "lastname", "firstname",
                                                                            "organizationname" };

    private static final String NAME_SEPARATOR = " ";
    private static final String ORGANIZATION_SEPARATOR = "- ";

    private static final String CHINESE_LOCALE_PREFIX = "zh";

    /**
     * This method takes the JsonNode which represents the Contact and uses its name attributes to update the
     * displayname.
     *
     * @param dataIn
     *            the JsonNode which represents the contact data
     *
     */
    public static void updateDisplayName(final JsonNode dataIn) {
        final Optional<JsonNode> optional = Optional.ofNullable(dataIn).filter(node -> node.isObject());
        if (optional.isPresent()) {
            final Locale locale = LocaleContextHolder.getLocale();

            final String displayname = getDisplayName(dataIn, locale);

            if (StringUtils.isNotEmpty(displayname)) {
                ((ObjectNode) dataIn).set("displayname", TextNode.valueOf(displayname));
            }
        }
    }

    public static String getDisplayName(final JsonNode dataIn, final Locale locale) {
        final List<String> fields = Lists.newArrayList(CONCATENATION_ATTRIBUTE_NAMES);

        String displayName;
        if (locale != null && locale.getLanguage().startsWith(CHINESE_LOCALE_PREFIX)) {
            final List<String> chinesefields = Lists.newArrayList(CHINESE_CONCATENATION_ATTRIBUTE_NAMES);

            displayName = chinesefields.stream().filter(dataIn::has)
                                       .map(t -> "organizationname".equals(t) ? ORGANIZATION_SEPARATOR.concat(
                                               dataIn.path(t).asText()) :
                                               dataIn.path(t).asText()).collect(Collectors.joining());
            displayName = displayName.trim();

        } else {
            displayName = fields.stream().filter(dataIn::has)
                                .map(t -> "organizationname".equals(t) ? ORGANIZATION_SEPARATOR.concat(
                                        dataIn.path(t).asText()) :
                                        dataIn.path(t).asText()).collect(Collectors.joining(NAME_SEPARATOR));
            displayName = displayName.trim();
        }
        return displayName;
    }

    private ContactUtils() {
        // this class can't be instantiated on its own
    }
}
