package com.valtarex.mtp.core.common.strategy;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

/**
 * Retrieves strategies. All of them should be annotated with the {@link Strategy} annotation.
 */
@Repository
public class StrategyFactory {

    private static final Logger LOG = LoggerFactory.getLogger(StrategyFactory.class);

    @Autowired
    private ApplicationContext applicationContext;

    // The cache of the strategies organized by type and id
    private Map<Class<?>, Map<Class<?>, Object>> strategiesCache = new ConcurrentHashMap<>();

    /**
     * Runs once after injection. Two beans with the same type and id throw here and abort startup.
     */
    @PostConstruct
    public void init() {
        final Map<String, Object> annotatedBeanClasses = applicationContext.getBeansWithAnnotation(Strategy.class);

        for (final Object beanObj : annotatedBeanClasses.values()) {
            // Reads the annotation from the bean's runtime class, which is why Strategy uses
            // RUNTIME retention.
            final Strategy annotation = beanObj.getClass().getAnnotation(Strategy.class);
            LOG.trace("Adding startegy:" + annotation.type() + ":" + annotation.id());
            ifNotExistAdd(annotation.type(), annotation.id(), beanObj);
        }
    }

    /**
     * Add the bean of the strategy to the cache if no other with the same strategy and id is present, throws exception
     * otherwise
     */
    private void ifNotExistAdd(Class<?> type, Class<?> id, Object strategy) {
        // putIfAbsent creates each per-type map only once. The inner HashMap is written only
        // during init.
        strategiesCache.putIfAbsent(type, new HashMap<>());

        if (!strategiesCache.get(type).containsKey(id)) {
            strategiesCache.get(type).put(id, strategy);
        }
        else {
            // Duplicates are rejected rather than overwritten, so registration never depends on
            // bean order.
            LOG.error("There can only be a single strategy for each id, found multiple for type '" + type + "' and id '{}'", id);
            throw new MtpCoreRuntimeException(MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Get the strategy of the given type and id. If there is no strategy found for that id return the default one, if
     * no strategies found of that type at all, throw an exception
     * @param strategyType of the strategy bean
     * @param id of the strategy bean
     * @return the strategy bean
     * @throws IllegalArgumentException when no beans are found in the cache
     */
    public <T> T getStrategy(final Class<T> strategyType, final Class<?> id) {
        // Null when no bean of this type was registered. Assert.notEmpty then throws
        // IllegalArgumentException.
        final Map<Class<?>, Object> strategyBeans = strategiesCache.get(strategyType);
        Assert.notEmpty(strategyBeans, "No strategies found of type '" + strategyType.getName() +
                "', are the strategies marked with @Strategy?");

        // Unchecked cast. A bean that does not implement strategyType fails with
        // ClassCastException at the caller.
        return (T) findStrategy(strategyBeans, id);
    }

    /**
     * Tries an exact id match first, then the first bean flagged byDefault. Returns null when
     * neither exists. If several beans are defaults, HashMap iteration order decides which one is
     * returned.
     */
    private Object findStrategy(final Map<Class<?>, Object> strategyBeans, final Class<?> id) {
        Object strategy = strategyBeans.get(id);
        // If there is no custom strategy for the given strategy type use the default
        if (strategy == null) {
            for (Map.Entry<Class<?>, Object> entry : strategyBeans.entrySet()) {
                final Strategy annotation = entry.getValue().getClass().getAnnotation(Strategy.class);
                if (annotation.byDefault()) {
                    strategy = entry.getValue();
                    LOG.debug("No specific strategy found, returning default strategy");
                    break;
                }
            }
        }
        return strategy;
    }

}
