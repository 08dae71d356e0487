/*
 * Binds one lock name to a DistributedLockService, so callers can lock, try, check and unlock
 * without repeating the name. Each call delegates with debug logging and adds no state of its own.
 */
package com.valtarex.mtp.core.common.lock;

import com.valtarex.mtp.core.lock.DistributedLockService;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericLock {
	
	private static final String REQUEST_LOG_MESSAGE = "About to request lock for:";
	private static final Logger LOGGER = LoggerFactory.getLogger(GenericLock.class);
	private String lockName;
	private DistributedLockService distributedLockService;
	
	public GenericLock(DistributedLockService distributedLockService, String lockName) {
		this.distributedLockService = distributedLockService;
		this.lockName = lockName;
	}

    public boolean isLocked() {
        return distributedLockService.isLocked(lockName);
    }

    public void lock() {
        LOGGER.debug(REQUEST_LOG_MESSAGE + lockName);
        distributedLockService.lock(lockName);
        LOGGER.debug("Lock acquiered for:" + lockName);
    }

    /**
     * Time and unit pass through unchanged, and their meaning depends on the service;
     * GenericMapLock uses them as a lease on the key.
     */
    public void lock(long time, TimeUnit unit) {
        LOGGER.debug(REQUEST_LOG_MESSAGE + lockName);
        distributedLockService.lock(lockName, time, unit);
        LOGGER.debug("Lock acquiered for:" + lockName);
    }

    public boolean tryLock(long time, TimeUnit unit) {
        LOGGER.debug(REQUEST_LOG_MESSAGE + lockName);
        return distributedLockService.tryLock(lockName, time, unit);
    }

    public void unlock() {
        LOGGER.debug("About to unlock:" + lockName);
        distributedLockService.unlock(lockName);
        LOGGER.debug("Lock relased for:" + lockName);
    }
}
