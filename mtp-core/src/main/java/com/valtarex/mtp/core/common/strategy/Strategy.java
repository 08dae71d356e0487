package com.valtarex.mtp.core.common.strategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Use this annotation to flag a bean as a strategy.<br>
 * The strategy will be fetched from the {@link StrategyFactory} bean
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface Strategy {
    /**
     * The interface that identifies the type of strategies
     */
    Class<?> type();

    /**
     * Key the bean is registered under within its type. Only one bean may use a given type and id
     * pair.
     */
    Class<?> id();


    /**
     * Marks the bean StrategyFactory returns when no bean of the same type matches the requested
     * id.
     */
    boolean byDefault() default false;
}
