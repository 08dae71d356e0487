/*
 * Applies the "readonly" schema keyword at validation time. It reads the keyword value and an
 * optional isId flag from the keyword's digest once, at construction. On each validate call it
 * passes both flags to the shared logic in AbstractReadOnlyValidator.
 */
package com.valtarex.mtp.core.schema.keyword;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.processing.Processor;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

public class RedfishReadonlyValidator extends AbstractReadOnlyValidator
{
    /**
     * Must match the keyword name registered by RedfishReadonlySyntaxChecker so that schema and
     * validator line up.
     */
    public static final String REDFISH_READONLY_KEYWORD = "readonly";

    private final boolean readOnly;
    private final boolean isId;

    public RedfishReadonlyValidator(JsonNode digest)
    {
        super(REDFISH_READONLY_KEYWORD);
        // A value that is not a boolean, and cannot be read as one, becomes false.
        this.readOnly = digest.get(REDFISH_READONLY_KEYWORD).asBoolean(false);
        // path returns a missing node rather than null, so a digest without isId yields false.
        this.isId = digest.path("isId").asBoolean(false);
    }

    /****************************************************
     *
     * All comes from AbstractReadOnlyValidator
     *
     ****************************************************/

    @Override
    public void validate(Processor<FullData, FullData> processor, ProcessingReport report, MessageBundle bundle,
        FullData data) throws ProcessingException
    {
        // Each instance keeps its two flags fixed, so all the read-only rules come from
        // validateCommon.
        validateCommon(readOnly, isId, processor, report, bundle, data);
    }

    @Override
    public String toString()
    {
        // Used in reports, for example "readonly: true".
        return REDFISH_READONLY_KEYWORD + ": " + readOnly;
    }
}
