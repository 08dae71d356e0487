package com.valtarex.mtp.core.schema.keyword;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.processing.Processor;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.keyword.validator.AbstractKeywordValidator;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

/**
 * Base abstract read-only validator, determines when validation takes place.
 */
public abstract class AbstractReadOnlyValidator extends AbstractKeywordValidator
{
    /** readOnly keyword */
    public final static String READONLY_KEYWORD = "readOnly";

    /** Message id. */
    public static final String READONLY_MESSAGEID = "mtp.core.error.schema.validation.readonly.invalid";

    /** id keyword */
    public final static String IS_ID_KEYWORD = "isId";

    /**
     * {@inheritDoc}
     */
    public AbstractReadOnlyValidator(final String keyword)
    {
        super(keyword);
    }

    /**
     * Get processing message
     * @param data the current data instance
     * @param messageId the message id
     * @return the processing message
     */
    protected ProcessingMessage getProcessingMessage(final FullData data, final String messageId)
    {
        MtpI18n mtpi18n = MtpI18n.getInstance();
        // The message is prefilled by the keyword validator base class, and its text is looked up
        // through MtpI18n by id.
        return newMsg(data).setMessage(mtpi18n.getString(messageId));
    }

    /**
     * Validate the read only setting
     *
     * @param readOnly flag if the property is read only
     * @param id flag if the property is an id
     * @param processor the processor
     * @param report the report
     * @param bundle the bundle
     * @param data data to validate
     * @throws ProcessingException
     */
    public void validateCommon(final boolean readOnly, final boolean id, final Processor<FullData, FullData> processor,
                               final ProcessingReport report, final MessageBundle bundle, final FullData data)
                    throws ProcessingException
    {
        // An error is raised only when the property is read only and the current validation level
        // does not exempt it. A writable property never fails here.
        if (readOnly && !skipValidation(id))
        {
            // At most one error per property, and the readOnly value is attached to it.
            report.error(getProcessingMessage(data, READONLY_MESSAGEID).put(READONLY_KEYWORD, readOnly));
            return;
        }
    }

    /**
     * Determines if the validation should be run based on the value of the ValidationContext.
     *
     * @param id flag if the property is an id
     * @return true if the validation should be skipped
     */
    protected boolean skipValidation(final boolean id)
    {
        // A null context means no level is set; it matches neither branch below, so read-only
        // properties are reported.
        SchemaValidator.ValidationLevel context = ValidationContext.getContext();
        // CREATE, UPDATE and READ exempt every read-only property.
        if (context != null && (context == SchemaValidator.ValidationLevel.CREATE
                        || context == SchemaValidator.ValidationLevel.UPDATE
                        || context == SchemaValidator.ValidationLevel.READ))
        {
            return true;
        }
        // POST_IN_MEMORY exempts only properties flagged isId. Other read-only properties are
        // still reported at that level.
        if (context != null && (context == SchemaValidator.ValidationLevel.POST_IN_MEMORY) && id)
        {
            return true;
        }
        // Every other level, for example POST, PUT and PATCH, reports any read-only property.
        return false;
    }
}
