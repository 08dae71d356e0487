package com.valtarex.mtp.core.schema.format;

import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.format.FormatAttribute;
import com.github.fge.jsonschema.library.LibraryBuilder;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

import org.apache.commons.net.util.SubnetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validation for ipv4cidr schema format.
 */
public class IpV4CidrFormatAttribute extends TafAbstractFormatAttribute
{
    /** Format attribute name in the schema. */
    public static final String FORMAT_ATTRIBUTE = "ipv4cidr";

    /** Message id. */
    public static final String FORMAT_MESSAGEID = "mtp.core.error.schema.validation.ipv4cidr.invalid";

    /** Message argument for input text. */
    public static final String FORMAT_INPUT = "input";

    /** Logger object. */
    private static final Logger LOGGER = LoggerFactory.getLogger(IpV4CidrFormatAttribute.class);

    /**
     * Singleton instance.
     */
    private static final FormatAttribute INSTANCE = new IpV4CidrFormatAttribute();

    /**
     * Constructor.
     */
    private IpV4CidrFormatAttribute()
    {
        // Declared for string instances only, so the library does not call validate for numbers,
        // objects or other JSON types.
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
        // The attribute accepts strings only, so this node is a text node and textValue() returns
        // its content.
        String input = data.getInstance().getNode().textValue();

        try
        {
            // Parsing the CIDR notation throws on invalid input.
            SubnetUtils subnetUtils = new SubnetUtils(input);
            subnetUtils.hashCode();
        }
        catch (IllegalArgumentException e)
        {
            // The error goes into the report and the method returns normally, so other keywords
            // and values are still validated. The rejected text is kept under the "input"
            // argument.
            report.error(getProcessingMessage(data, FORMAT_MESSAGEID).put(FORMAT_INPUT, input));
            LOGGER.error("Invalid value.", e);
        }
    }

    /**
     * Add format attribute to library
     * @param libraryBuilder the library builder
     */
    public static void addFormatAttribute(LibraryBuilder libraryBuilder)
    {
        // Schemas that use "format": "ipv4cidr" reach this shared instance.
        libraryBuilder.addFormatAttribute(FORMAT_ATTRIBUTE, INSTANCE);
    }
}
