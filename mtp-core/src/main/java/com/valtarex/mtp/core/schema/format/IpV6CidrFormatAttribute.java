package com.valtarex.mtp.core.schema.format;

import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.format.FormatAttribute;
import com.github.fge.jsonschema.library.LibraryBuilder;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;
import com.googlecode.ipv6.IPv6Network;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validation for ipv6cidr schema format.
 */
public class IpV6CidrFormatAttribute extends TafAbstractFormatAttribute
{
    /** Format attribute name in the schema. */
    public static final String FORMAT_ATTRIBUTE = "ipv6cidr";

    /** Message id. */
    public static final String FORMAT_MESSAGEID = "mtp.core.error.schema.validation.ipv6cidr.invalid";

    /** Message argument for input text. */
    public static final String FORMAT_INPUT = "input";

    /** Logger object. */
    private static final Logger LOGGER = LoggerFactory.getLogger(IpV6CidrFormatAttribute.class);

    /**
     * Singleton instance.
     */
    private static final FormatAttribute INSTANCE = new IpV6CidrFormatAttribute();

    /**
     * Constructor.
     */
    private IpV6CidrFormatAttribute()
    {
        // Declared for string instances only, so the library does not call validate for other JSON
        // types.
        super(FORMAT_ATTRIBUTE, NodeType.STRING);
    }

    /**
     * Get the format attribute instance
     * @return the singleton instance
     */
    public static FormatAttribute getInstance()
    {
        return INSTANCE;
    }

    /**
     * Validation method.
     */
    @Override
    public void validate(final ProcessingReport report, final MessageBundle bundle, final FullData data)
                throws ProcessingException
    {
        // The attribute accepts strings only, so textValue() returns the node's content.
        String input = data.getInstance().getNode().textValue();

        try
        {
            // Parsing the network throws on invalid input.
            IPv6Network.fromString(input);
        }
        catch (IllegalArgumentException e)
        {
            // One report entry per bad value. The exception is caught, so validation of the rest
            // of the instance goes on.
            report.error(getProcessingMessage(data, FORMAT_MESSAGEID).put(FORMAT_INPUT, input));
            // Only IllegalArgumentException is caught here; any other exception from the parser
            // reaches the caller.
            LOGGER.error("Invalid value.", e);
        }
    }

    /**
     * Add format attribute to library
     * @param libraryBuilder the library builder
     */
    public static void addFormatAttribute(LibraryBuilder libraryBuilder)
    {
        // Schemas that use "format": "ipv6cidr" reach this shared instance.
        libraryBuilder.addFormatAttribute(FORMAT_ATTRIBUTE, INSTANCE);
    }
}
