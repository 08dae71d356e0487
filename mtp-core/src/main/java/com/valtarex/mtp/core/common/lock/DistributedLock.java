/*
 * Marks methods for DistributedLockAspect, which locks on lockName or on the String argument at
 * parameterLock.
 */
package com.valtarex.mtp.core.common.lock;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DistributedLock {
    int parameterLock() default 0;

    String lockName() default "";
}
