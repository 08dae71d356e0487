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
 * readOnly syntax checker, the keyword needs a boolean value.
 */
public class ReadOnlySyntaxChecker extends AbstractSyntaxChecker
{
    /** Syntax checker singleton instance. */
    private static final SyntaxChecker INSTANCE = new ReadOnlySyntaxChecker();

    /**
     * Constructor.
     */
    private ReadOnlySyntaxChecker()
    {
        // The base class rejects a non-boolean readOnly before checkValue runs, so checkValue has
        // nothing left to check. A conflict with a modifier is reported by ModifierSyntaxChecker.
        super(ReadOnlyValidator.READONLY_KEYWORD, NodeType.BOOLEAN);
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
     * Syntax checker, nothing to check beyond the value type.
     * @see com.github.fge.jsonschema.core.keyword.syntax.checkers.AbstractSyntaxChecker#checkValue(java.util.Collection,
     *      com.github.fge.msgsimple.bundle.MessageBundle,
     *      com.github.fge.jsonschema.core.report.ProcessingReport, com.github.fge.jsonschema.core.tree.SchemaTree)
     */
    @Override
    protected void checkValue(final Collection<JsonPointer> position, final MessageBundle bundle, final ProcessingReport report,
                              final SchemaTree tree) throws ProcessingException
    {
    }
}
