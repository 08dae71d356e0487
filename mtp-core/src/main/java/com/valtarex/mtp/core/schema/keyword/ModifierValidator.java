package com.valtarex.mtp.core.schema.keyword;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.processing.Processor;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.keyword.validator.AbstractKeywordValidator;
import com.github.fge.jsonschema.processors.data.FullData;
import com.github.fge.msgsimple.bundle.MessageBundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ModifierValidator checks property modifiers against the current validation level.
 */
public class ModifierValidator extends AbstractKeywordValidator
{
    /** modifier */
    public final static String MODIFIER_KEYWORD = "modifier";

    /** Message id. */
    public static final String MODIFIER_MESSAGEID = "mtp.core.error.schema.validation.modifier.invalid";

    /** Message id. */
    public static final String MODIFIER_TRANSIENT_MESSAGEID = "mtp.core.error.schema.validation.modifier.transient";

    /** Message id. */
    public static final String MODIFIER_CALCULATED_READ_MESSAGEID = "mtp.core.error.schema.validation.modifier.calculatedread";

    /** Message id. */
    public static final String MODIFIER_FINAL_MESSAGEID = "mtp.core.error.schema.validation.modifier.final";

    /** Message id. */
    public static final String MODIFIER_CONFLICT_MESSAGEID = "mtp.core.error.schema.validation.modifier.conflict";

    /** Per validation level, the modifiers that are not allowed and their message ids. */
    private final static Map<SchemaValidator.ValidationLevel, Map<PropertyModifier, String>>
        validationRules;

    /** The property modifier. */
    private final PropertyModifier modifier;

    // initialize modifier validation rules
    static
    {
        // Filled once in this static block and only read afterwards. Each level maps a forbidden
        // modifier to the message id reported for it.
        validationRules = new ConcurrentHashMap<SchemaValidator.ValidationLevel, Map<PropertyModifier, String>>();

        Map<PropertyModifier, String> map = null;

        // Build CREATE level rules
        map = new ConcurrentHashMap<PropertyModifier, String>();
        // At CREATE, transient and calculatedRead properties are rejected.
        map.put(PropertyModifier.TRANSIENT, MODIFIER_TRANSIENT_MESSAGEID);
        map.put(PropertyModifier.CALCULATED_READ, MODIFIER_CALCULATED_READ_MESSAGEID);
        validationRules.put(SchemaValidator.ValidationLevel.CREATE, map);

        // Build UPDATE level rules
        map = new ConcurrentHashMap<PropertyModifier, String>();
        map.put(PropertyModifier.TRANSIENT, MODIFIER_TRANSIENT_MESSAGEID);
        map.put(PropertyModifier.CALCULATED_READ, MODIFIER_CALCULATED_READ_MESSAGEID);
        validationRules.put(SchemaValidator.ValidationLevel.UPDATE, map);

        // Build POST level rules
        map = new ConcurrentHashMap<PropertyModifier, String>();
        // POST, POST_IN_MEMORY and PUT reject only calculatedRead, so transient values are
        // accepted there.
        map.put(PropertyModifier.CALCULATED_READ, MODIFIER_CALCULATED_READ_MESSAGEID);
        validationRules.put(SchemaValidator.ValidationLevel.POST, map);

        // Build POST_IN_MEMORY level rules
        map = new ConcurrentHashMap<PropertyModifier, String>();
        map.put(PropertyModifier.CALCULATED_READ, MODIFIER_CALCULATED_READ_MESSAGEID);
        validationRules.put(SchemaValidator.ValidationLevel.POST_IN_MEMORY, map);

        // Build PUT level rules
        map = new ConcurrentHashMap<PropertyModifier, String>();
        map.put(PropertyModifier.CALCULATED_READ, MODIFIER_CALCULATED_READ_MESSAGEID);
        validationRules.put(SchemaValidator.ValidationLevel.PUT, map);

        // Build PATCH level rules
        map = new ConcurrentHashMap<PropertyModifier, String>();
        // PATCH also rejects final, so a final property in a patch body reports an error.
        map.put(PropertyModifier.FINAL, MODIFIER_FINAL_MESSAGEID);
        map.put(PropertyModifier.CALCULATED_READ, MODIFIER_CALCULATED_READ_MESSAGEID);
        validationRules.put(SchemaValidator.ValidationLevel.PATCH, map);

        // Build READ level rules
        map = new ConcurrentHashMap<PropertyModifier, String>();
        // READ has an empty rule set, so every modifier passes. writeOnly and encryptable appear
        // in no rule set and are never rejected at any level.
        validationRules.put(SchemaValidator.ValidationLevel.READ, map);
    }

    /**
     * The constructor creates an ModifierValidator for the given JSON node. When the validate method is
     * called, it checks the FullData for the value for which the Modifier keyword applies.
     *
     * @param digest the digester
     */
    public ModifierValidator(final JsonNode digest)
    {
        super(MODIFIER_KEYWORD);
        // The string is resolved once, when the validator is built. Unknown names are reported
        // earlier by ModifierSyntaxChecker.
        modifier = PropertyModifier.fromName(digest.get(MODIFIER_KEYWORD).asText());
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
        return newMsg(data).setMessage(mtpi18n.getString(messageId));
    }

    /**
     * Validation of the modifier.
     */
    @Override
    public void validate(final Processor<FullData, FullData> processor, final ProcessingReport report, final MessageBundle bundle,
                         final FullData data) throws ProcessingException
    {
        // modifier previously validated so just determine validation context to determine what to do
        SchemaValidator.ValidationLevel context = ValidationContext.getContext();
        // Without a validation level set, no modifier checks run.
        if (context == null)
        {
            return;
        }

        Map<PropertyModifier, String> valRules = validationRules.get(context);
        // A level with no entry in the rules passes every modifier.
        if (valRules == null)
        {
            return;
        }

        // Non-null only when this modifier is forbidden at the current level. The value is the id
        // of the message to report.
        String messageKey = valRules.get(modifier);
        if (messageKey == null)
        {
            return;
        }

        // not allowed
        report.error(getProcessingMessage(data, messageKey).put(MODIFIER_KEYWORD, modifier));
    }

    /**
     * Returns the value of toString()
     *
     * @return the string
     */
    @Override
    public String toString()
    {
        // Example: "modifier: calculatedRead", because the enum's toString gives the schema
        // spelling.
        return MODIFIER_KEYWORD + ": " + modifier;
    }
}
