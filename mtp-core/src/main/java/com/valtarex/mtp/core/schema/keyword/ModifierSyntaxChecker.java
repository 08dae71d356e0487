package com.valtarex.mtp.core.schema.keyword;

import com.valtarex.mtp.core.i18n.MtpI18n;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.fge.jackson.NodeType;
import com.github.fge.jackson.jsonpointer.JsonPointer;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.keyword.syntax.checkers.AbstractSyntaxChecker;
import com.github.fge.jsonschema.core.keyword.syntax.checkers.SyntaxChecker;
import com.github.fge.jsonschema.core.report.ProcessingMessage;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.core.tree.SchemaTree;
import com.github.fge.msgsimple.bundle.MessageBundle;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Modifier syntax checker.
 */
public class ModifierSyntaxChecker extends AbstractSyntaxChecker
{
    /** Syntax checker singleton instance. */
    private static final SyntaxChecker INSTANCE = new ModifierSyntaxChecker();

    /**
     * Constructor.
     */
    private ModifierSyntaxChecker()
    {
        // The base class rejects a non-string modifier before checkValue runs, so the value read
        // below is always a string.
        super(ModifierValidator.MODIFIER_KEYWORD, NodeType.STRING);
    }

    /**
     * Get the instance of this class.
     * @return instance
     */
    public static SyntaxChecker getInstance()
    {
        return INSTANCE;
    }

    /**
     * Get the processing message for a particular message identifier.
     *
     * @param schema the schema used to generate the report
     * @param messageId the message id
     * @return the processing message
     */
    protected ProcessingMessage getProcessingMessage(final SchemaTree schema, final String messageId)
    {
        MtpI18n mtpi18n = MtpI18n.getInstance();
        // Syntax messages have no instance data, so the message is built from scratch and tagged
        // with the syntax domain, schema and keyword.
        return new ProcessingMessage().setMessage(mtpi18n.getString(messageId)).put("domain", "syntax").put("schema", schema)
        .put("keyword", keyword);
    }

    /**
     * Syntax checker.
     * @see com.github.fge.jsonschema.core.keyword.syntax.checkers.AbstractSyntaxChecker#checkValue(java.util.Collection,
     *      com.github.fge.msgsimple.bundle.MessageBundle,
     *      com.github.fge.jsonschema.core.report.ProcessingReport, com.github.fge.jsonschema.core.tree.SchemaTree)
     */
    @Override
    protected void checkValue(final Collection<JsonPointer> position, final MessageBundle bundle, final ProcessingReport report,
                              final SchemaTree tree) throws ProcessingException
    {
        JsonNode jnode = tree.getNode().get(keyword);
        String found = jnode.textValue();

        // Check for the correct modifier string
        PropertyModifier modifier = PropertyModifier.fromName(found);
        // fromName matches the exact schema spelling, so "Final" or an unknown word gives null.
        // The error lists every allowed spelling, because the enum's toString returns those.
        if (modifier == null)
        {
            report.error(getProcessingMessage(tree, ModifierValidator.MODIFIER_MESSAGEID).putArgument("found", found)
                            .putArgument("valid", EnumSet.allOf(PropertyModifier.class)));
            // Returning here means an unknown modifier is not also reported as a conflict.
            return;
        }

        // A modifier may not be combined with a read only flag
        JsonNode isReadOnly = tree.getNode().get(ReadOnlyValidator.READONLY_KEYWORD);
        // Both spellings are checked because the lowercase "readonly" keyword is handled by its
        // own digester.
        JsonNode isReadonly = tree.getNode().get("readonly");
        boolean readOnlyFlag = false;
        // && binds tighter than ||, so each node is tested on its own. booleanValue() is false for
        // non-boolean nodes, so the string "true" does not count as read only.
        if (isReadOnly != null && isReadOnly.booleanValue() || isReadonly != null && isReadonly.booleanValue())
            readOnlyFlag = true;

        if (readOnlyFlag)
        {
            // A valid modifier next to a true read-only flag is rejected during the syntax check,
            // before any instance is validated.
            report.error(getProcessingMessage(tree, ModifierValidator.MODIFIER_CONFLICT_MESSAGEID));
            return;
        }
    }
}
