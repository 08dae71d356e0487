/*
 * Holds the SchemaValidator validation level for the current thread, so keyword validators can
 * read it without it being passed through every call.
 */
package com.valtarex.mtp.core.schema.keyword;

import com.valtarex.mtp.core.schema.SchemaValidator;

/**
 * ThreadLocal for the SchemaValidator validation Level.
 *
 */
public class ValidationContext
{
    /**
     * Each thread sees only its own value, which is null until setContext is called on that
     * thread.
     */
    private static final ThreadLocal<SchemaValidator.ValidationLevel> context = new ThreadLocal<>();

    private ValidationContext()
    {
        // no-op
    }

    public static void setContext(SchemaValidator.ValidationLevel validationLevel)
    {
        context.set(validationLevel);
    }

    public static SchemaValidator.ValidationLevel getContext()
    {
        return context.get();
    }

    public static void removeContext()
    {
        // Pooled threads would otherwise carry the level over to their next task.
        context.remove();
    }
}
