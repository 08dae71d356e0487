package com.valtarex.mtp.core.schema.format;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.github.fge.jackson.NodeType;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.format.AbstractFormatAttribute;
import com.github.fge.jsonschema.processors.data.FullData;

/**
 * Base abstract format attribute, introduces TAF standard format parameters.
 */
public abstract class TafAbstractFormatAttribute extends AbstractFormatAttribute
{
    // Standard format property definitions.
    /** Domain. */
    public static final String FORMAT_DOMAIN = "domain";

    /** Validation domain has a fixed value. */
    public static final String FORMAT_VALIDATION = "validation";

    /** Message keyword. */
    public static final String FORMAT_KEYWORD = "keyword";

    /** Message format. */
    public static final String FORMAT_FORMAT = "format";

    /** Message attribute. */
    public static final String FORMAT_ATTRIBUTE = "attribute";

    /** Format attribute identifier. */
    private final String formatAttribute;

    /**
     * {@inheritDoc}
     */
    protected TafAbstractFormatAttribute(final String name, final NodeType firstType, final NodeType... otherTypes)
    {
        super(name, firstType, otherTypes);
        // The name is kept so that newMsg can tag every message with the format that produced it.
        formatAttribute = name;
    }

    /**
     * Build a processing message with standard format parameters.
     *
     * @param data the current data instance
     * @return a prefilled processing message
     */
    protected final ProcessingMessage newMsg(final FullData data)
    {
        // Every message carries domain=validation, keyword=format and attribute=<format name>, and
        // subclasses add their own arguments after these. Subclasses declare their own
        // FORMAT_ATTRIBUTE holding the format name, which hides this one, but here it is the
        // "attribute" message key.
        return data.newMessage().put(FORMAT_DOMAIN, FORMAT_VALIDATION).put(FORMAT_KEYWORD, FORMAT_FORMAT)
                        .put(FORMAT_ATTRIBUTE, formatAttribute);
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
        // The text comes from MtpI18n by message id, not from the MessageBundle given to validate.
        return newMsg(data).setMessage(mtpi18n.getString(messageId));
    }
}
