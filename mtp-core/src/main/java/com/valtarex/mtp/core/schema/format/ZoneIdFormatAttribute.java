package com.valtarex.mtp.core.schema.format;

import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.format.FormatAttribute;
import com.github.fge.jsonschema.library.LibraryBuilder;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

import java.time.DateTimeException;
import java.time.ZoneId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validation for zoneid schema format.
 */
public class ZoneIdFormatAttribute extends TafAbstractFormatAttribute
{
    /** Format attribute name in the schema. */
    public static final String FORMAT_ATTRIBUTE = "zoneid";

    /** Message id. */
    public static final String FORMAT_MESSAGEID = "mtp.core.error.schema.validation.zoneid.invalid";

    /** Message argument for input text. */
    public static final String FORMAT_INPUT = "input";

    /** Logger object. */
    private static final Logger LOGGER = LoggerFactory.getLogger(ZoneIdFormatAttribute.class);

    /**
     * Singleton instance.
     */
    private static final ZoneIdFormatAttribute INSTANCE = new ZoneIdFormatAttribute();

    /**
     * Constructor.
     */
    private ZoneIdFormatAttribute()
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
        String input = data.getInstance().getNode().textValue();

        try
        {
            // Accepts region ids such as "Europe/Paris" and offsets such as "+02:00". An unknown
            // region and a malformed id both raise DateTimeException, so both take the catch path.
            ZoneId.of(input);
        }
        catch (DateTimeException e)
        {
            // The error goes into the report and the method returns normally, with the rejected
            // text under "input".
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
        // Schemas that use "format": "zoneid" reach this shared instance.
        libraryBuilder.addFormatAttribute(FORMAT_ATTRIBUTE, INSTANCE);
    }
}
