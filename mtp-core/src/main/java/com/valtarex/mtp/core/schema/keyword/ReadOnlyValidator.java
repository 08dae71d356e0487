package com.valtarex.mtp.core.schema.keyword;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.processing.Processor;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

/**
 * The ReadOnlyValidator class checks whether a JSON property is read/write or read only.
 */
public class ReadOnlyValidator extends AbstractReadOnlyValidator
{

    /** The read only value for this validator object. */
    private final boolean readOnly;

    /** The id value for this validator object. */
    private final boolean isId;

    /**
     * The constructor creates an ReadOnlyValidator for the given JSON node. When the validate method is
     * called, it checks the FullData for the value for which the readOnly keyword applies.
     *
     * @param digest the digester
     */
    public ReadOnlyValidator(final JsonNode digest)
    {
        super(READONLY_KEYWORD);
        // The validator exists only when readOnly is present, so get() finds it. The syntax check
        // makes it a boolean.
        readOnly = digest.get(READONLY_KEYWORD).asBoolean(false);
        // path() gives a missing node when isId is absent, so the flag defaults to false.
        isId = digest.path(IS_ID_KEYWORD).asBoolean(false);
    }

    /**
     * Validates the FullData for defined read only setting. Each property must be read/write or read only.
     *
     */
    @Override
    public void validate(final Processor<FullData, FullData> processor, final ProcessingReport report, final MessageBundle bundle,
                         final FullData data) throws ProcessingException
    {
        // The current validation level decides whether a read-only property is reported.
        validateCommon(readOnly, isId, processor, report, bundle, data);
    }

    /**
     * Returns the value of toString()
     *
     * @return the string
     */
    @Override
    public String toString()
    {
        // Example: "readOnly: true".
        return READONLY_KEYWORD + ": " + readOnly;
    }
}
