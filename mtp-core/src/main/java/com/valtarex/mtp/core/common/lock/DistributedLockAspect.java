/*
 * Wraps each method annotated with DistributedLock. It resolves a lock name, blocks on the
 * DistributedLockService lock for that name, runs the method, and releases the lock in a finally
 * block so that exceptions still unlock. If no name resolves, the method is not run and an
 * internal server error is thrown.
 */
package com.valtarex.mtp.core.common.lock;

import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class DistributedLockAspect {

	@Autowired
	private DistributedLockService locker;
	private static final Logger LOG = LoggerFactory.getLogger(DistributedLockAspect.class);  //NOPMD

	@Around("@annotation(distributedLockAnnotation)")
	public Object lock(ProceedingJoinPoint joinPoint, DistributedLock distributedLockAnnotation) throws Throwable {
		Object rtnData = null;
		String lockName = getLockName(joinPoint, distributedLockAnnotation);
		if (!StringUtils.isBlank(lockName)) {
			LOG.debug("Going to get lock {} for {}", lockName, joinPoint.getSignature().getName());
			// Blocks with no timeout. The call sits outside the try, so a failed acquire does not
			// lead to an unlock.
			locker.lock(lockName);
			try {
				rtnData = joinPoint.proceed();
			}
			finally {
				locker.unlock(lockName);
			}
		}
		else {
			LOG.error("Unable to get lock parameter {} for {}", distributedLockAnnotation, joinPoint.getSignature().getName());
			throw new MtpCoreRuntimeException(MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
		}
		return rtnData;
	}

	private String getLockName(ProceedingJoinPoint joinPoint, DistributedLock distributedLockAnnotation) {
		// A non-blank lockName takes priority; otherwise the argument at parameterLock is used
		// only if it exists and is a String. Example: parameterLock 1 with args (5, "orders")
		// gives "orders", while args (5, 7) leave the name blank and the aspect throws.
		String lockName = distributedLockAnnotation.lockName();
		if (StringUtils.isBlank(lockName)) {
			int lockParameter = distributedLockAnnotation.parameterLock();
			if (joinPoint.getArgs().length > lockParameter && joinPoint.getArgs()[lockParameter] instanceof String)
				lockName = (String) joinPoint.getArgs()[lockParameter];
		}
		return lockName;
	}
}
