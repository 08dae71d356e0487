package com.valtarex.taf.commons.appmanager.resource.util;

import com.valtarex.taf.commons.appmanager.resource.Attribute;
import com.valtarex.taf.commons.appmanager.resource.PropertyType;
import com.github.zafarkhaja.semver.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an Attribute's string value back into a typed object chosen by its PropertyType.
 */
public final class TypedAttributeHelper
{
    private TypedAttributeHelper()
    {
    }

    /**
     * Converts the string representation of an {@link Attribute}'s value as defined by the {@link Attribute#getValue()} method
     * to its corresponding object instance as indicated by the {@link Attribute}'s {@link PropertyType} (optional). This method
     * will parse out the list attributes as well.
     *
     * @param attribute
     *            the {@link Attribute} we need the actual value for.
     * @return the cast object instance.
     */
    public static Object getAttributeValue(Attribute attribute)
    {
        String value = attribute.getValue();
        PropertyType type = attribute.getType();

        // With no type, or with a type code outside 0..7, the raw string is returned unchanged.
        if (type != null)
        {
            switch (type.getValue())
            {
                case 0:
                    return value;
                case 1:
                    // Parsing errors are not caught: an invalid semantic version, a non-numeric
                    // value or a long out of range all throw a runtime exception to the caller.
                    return Version.valueOf(value);
                case 2:
                    return Long.valueOf(value);
                case 3:
                    return Double.valueOf(value);
                case 4:
                    // List types are split by tokenizeList, and list elements are then parsed the
                    // same way as single values.
                    return toStringList(value);
                case 5:
                    return toVersionList(value);
                case 6:
                    return toLongList(value);
                case 7:
                    return toDoubleList(value);
            }
        }

        // default to a string attribute.
        return value;
    }

    private static List<String> toStringList(String string)
    {
        return tokenizeList(string);
    }

    private static List<Version> toVersionList(String string)
    {
        List<String> tokens = tokenizeList(string);
        List<Version> result = new ArrayList<>(tokens.size());
        for (String token : tokens)
        {
            result.add(Version.valueOf(token));
        }

        return result;
    }

    private static List<Long> toLongList(String string)
    {
        List<String> tokens = tokenizeList(string);
        List<Long> result = new ArrayList<>(tokens.size());
        for (String token : tokens)
        {
            result.add(Long.valueOf(token));
        }

        return result;
    }

    private static List<Double> toDoubleList(String string)
    {
        List<String> tokens = tokenizeList(string);
        List<Double> result = new ArrayList<>(tokens.size());
        for (String token : tokens)
        {
            result.add(Double.valueOf(token));
        }

        return result;
    }

    // splits a comma separated list, where "\\" and "\," escape a backslash and a comma
    private static List<String> tokenizeList(String string)
    {
        List<String> result = new ArrayList<>();

        StringBuilder sb = new StringBuilder(0);
        for (int i = 0; i < string.length(); i++)
        {
            char c = string.charAt(i);
            switch (c)
            {
                case '\\':
                    switch (string.charAt(i + 1))
                    {
                        case '\\':
                            sb.append('\\');
                            break;
                        case ',':
                            sb.append(',');
                            break;
                    }
                    // Skips the character after the backslash so an escaped comma is not read as a
                    // separator.
                    i++;
                    break;
                case ',':
                    result.add(sb.toString());
                    sb.setLength(0);
                    break;
                default:
                    sb.append(c);
            }
        }
        // A final empty token is dropped, so "a," gives ["a"] and "" gives an empty list, while a
        // leading one is kept: ",a" gives ["", "a"].
        if (sb.length() > 0)
        {
            result.add(sb.toString());
        }

        return result;
    }
}
