package com.valtarex.mtp.core.schema.keyword;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.processing.Processor;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.keyword.validator.AbstractKeywordValidator;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The draft v4 "required" keyword, skipped at PATCH level: a patch body carries only the
 * properties it changes.
 */
public class RequiredKeywordValidator extends AbstractKeywordValidator
{
    /** required keyword */
    public final static String REQUIRED_KEYWORD = "required";

    /** Message id. */
    public static final String REQUIRED_MESSAGEID = "mtp.core.error.schema.validation.required.missingmembers";

    /** The names of the required properties. */
    private final Set<String> required = new LinkedHashSet<>();

    /**
     * @param digest the digester
     */
    public RequiredKeywordValidator(final JsonNode digest)
    {
        super(REQUIRED_KEYWORD);
        for (JsonNode name : digest.get(REQUIRED_KEYWORD))
        {
            required.add(name.textValue());
        }
    }

    /**
     * Reports the required properties that the instance lacks, unless the current validation level
     * is PATCH.
     */
    @Override
    public void validate(final Processor<FullData, FullData> processor, final ProcessingReport report, final MessageBundle bundle,
                         final FullData data) throws ProcessingException
    {
        if (ValidationContext.getContext() == SchemaValidator.ValidationLevel.PATCH)
        {
            return;
        }
        Set<String> missing = new LinkedHashSet<>(required);
        data.getInstance().getNode().fieldNames().forEachRemaining(missing::remove);
        if (!missing.isEmpty())
        {
            report.error(newMsg(data).setMessage(MtpI18n.getInstance().getString(REQUIRED_MESSAGEID))
                .put(REQUIRED_KEYWORD, toArrayNode(required)).put("missing", toArrayNode(missing)));
        }
    }

    @Override
    public String toString()
    {
        // Example: "required: 2 properties".
        return REQUIRED_KEYWORD + ": " + required.size() + " properties";
    }
}
