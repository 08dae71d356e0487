/*
 * Resolves an exception to an ErrorStrategy by class name. init registers Mongo, validation, core
 * and HTTP message exceptions. Each lookup walks the exception's superclass chain to find the
 * closest registered class, and if nothing matches, resolveStrategy repeats the search on each
 * cause in turn. The winner is returned inside an ErrorStrategyProxy, bound to the exception it
 * matched.
 */
package com.valtarex.mtp.core.config.error;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpJsonSchemaValidationRuntimeException;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoException;
import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoTimeoutException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.HttpMediaTypeNotSupportedException;

@Component
public class DefaultExceptionMapping implements ExceptionMapping {
    /**
     * Keyed by fully qualified class name. The map is created in init, so applyMapping must not
     * run before init.
     */
    private Map<String, ErrorStrategy<?>> exceptionMappings;

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultExceptionMapping.class);

    @PostConstruct
    public void init() {
        // A LinkedHashMap keeps registration order, which settles ties between equal depths.
        exceptionMappings = new LinkedHashMap<>();

        applyMapping(MongoExecutionTimeoutException.class, MtpCoreError.DATABASE_EXECUTION_TIMEOUT);

        applyMapping(MongoTimeoutException.class, MtpCoreError.DATABASE_TIMEOUT);

        // DuplicateKeyException still gets its own strategy under the MongoException entry,
        // because it matches its own entry at depth 0, closer than any superclass.
        applyMapping(MongoException.class, new MongoExceptionStrategy(MtpCoreError.DATABASE_ERROR));
        applyMapping(DuplicateKeyException.class, new MongoExceptionStrategy(MtpCoreError.DATABASE_DUPLICATE_KEY));

        applyMapping(ConstraintViolationException.class, new ConstraintViolationExceptionStrategy());

        applyMapping(MtpRuntimeException.class, new MtpExceptionStrategy());
        applyMapping(MtpJsonSchemaValidationRuntimeException.class, new MtpJsonSchemaValidationExceptionStrategy());

        applyMapping(HttpMediaTypeNotSupportedException.class, new HttpMediaTypeNotSupportedExStrategy());
        applyMapping(HttpMessageNotReadableException.class, new HttpMessageNotReadableExStrategy());
    }

    public void applyMapping(Class<?> clazz, MtpCoreError code) {
        applyMapping(clazz.getName(), new DefaultErrorStrategy(code));
    }

    public void applyMapping(Class<?> clazz, ErrorStrategy<?> strategy) {
        applyMapping(clazz.getName(), strategy);
    }

    /**
     * Mapping the same class name again replaces its strategy but keeps the entry's original
     * position.
     */
    public void applyMapping(String clazz, ErrorStrategy<?> strategy) {

        exceptionMappings.put(clazz, strategy);
    }

    private static class MappingMatch {
        private Throwable ex;
        private int depth;

        private MappingMatch(Throwable ex, int depth) {
            this.ex = ex;
            this.depth = depth;
        }
    }

    // Distance from the exception class up to the mapped class, -1 if not in its hierarchy
    private int getDepth(String exceptionMapping, Class<?> exceptionClass, int depth) {
        // Names compare case-insensitively.
        if (exceptionClass.getName().equalsIgnoreCase(exceptionMapping)) {
            return depth;
        }

        // Every exception class's chain ends at Throwable, so the recursion stops there at the
        // latest.
        if (exceptionClass.equals(Throwable.class)) {
            return -1;
        }

        return getDepth(exceptionMapping, exceptionClass.getSuperclass(), depth + 1);
    }

    private MappingMatch getErrorStrategyProxyDepth(String exceptionMapping, Throwable ex) {
        return new MappingMatch(ex, getDepth(exceptionMapping, ex.getClass(), 0));

    }

    private ErrorStrategyProxy getErrorStrategyProxy(Throwable ex) {

        Map<String, ErrorStrategy<?>> mappings = this.exceptionMappings;
        if (!CollectionUtils.isEmpty(mappings) && ex != null) {

            ErrorStrategyProxy dominantProxy = null;
            // The smallest depth wins, and the strict less-than keeps the earlier entry on a tie.
            // For example, a DuplicateKeyException scores 0 against its own entry and a positive
            // depth against MongoException, so the duplicate-key strategy is chosen.
            int deepest = Integer.MAX_VALUE;
            for (Map.Entry<String, ErrorStrategy<?>> entry : mappings.entrySet()) {
                String key = entry.getKey();

                MappingMatch match = getErrorStrategyProxyDepth(key, ex);

                if (match.depth >= 0 && match.depth < deepest) {
                    deepest = match.depth;
                    // The cast holds because the matched exception is an instance of the mapped
                    // class.
                    dominantProxy = new ErrorStrategyProxy((ErrorStrategy<Throwable>) entry.getValue(), match.ex);
                }
            }

            if (dominantProxy != null) {
                LOGGER.debug("Resolving to ErrorStrategyProxy code '{}' ", dominantProxy);
            }

            // Null when no class in this exception's hierarchy is mapped.
            return dominantProxy;
        }

        return null;
    }

    @Override
    public ErrorStrategyProxy resolveStrategy(Throwable exception) {
        // Try to find a strategy related to the exception
        ErrorStrategyProxy proxy = null;

        // Will check the exception and the causes
        Throwable t = exception;
        // The first exception in the cause chain with any match wins, even when a deeper cause
        // matches a more specific class.
        while (proxy == null && t != null) {
            proxy = getErrorStrategyProxy(t);
            t = t.getCause();
        }

        return proxy;
    }

}
