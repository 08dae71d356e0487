/*
 * Makes "readonly" a schema keyword whose value must be a JSON boolean, and shares one instance
 * through getInstance. The superclass reports any non-boolean value before it calls checkValue, so
 * that type check is the only syntax rule.
 */
package com.valtarex.mtp.core.schema.keyword;

import com.github.fge.jackson.NodeType;
import com.github.fge.jackson.jsonpointer.JsonPointer;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.keyword.syntax.checkers.AbstractSyntaxChecker;
import com.github.fge.jsonschema.core.keyword.syntax.checkers.SyntaxChecker;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.core.tree.SchemaTree;
import com.github.fge.msgsimple.bundle.MessageBundle;

import java.util.Collection;

/**
 *
 * This syntax checker is for the boolean 'readonly' keyword.
 *
 * <p>This syntax checker doesn't actually do anything except define the corresponding validator.
 *
 * @see RedfishReadonlyValidator
 *
 *
 */
public class RedfishReadonlySyntaxChecker extends AbstractSyntaxChecker
{
    private static final SyntaxChecker INSTANCE = new RedfishReadonlySyntaxChecker();

    /**
     * Private so that the shared instance is the only one.
     */
    private RedfishReadonlySyntaxChecker()
    {
        // Links the keyword name to the single allowed value type, boolean, which the superclass
        // enforces.
        super("readonly", NodeType.BOOLEAN);
    }

    public static SyntaxChecker getInstance()
    {
        return INSTANCE;
    }

    /**
     * No checks are needed beyond the type check, because any boolean value is valid.
     */
    @Override
    protected void checkValue(final Collection<JsonPointer> pointers,
            final MessageBundle bundle, final ProcessingReport report,
            final SchemaTree tree)
        throws ProcessingException
    {
        /* No-op */
    }
}
