/*
 * Implements DistributedLockService with Hazelcast map key locks, where each lock name is a key of
 * the shared IMap and locking works even if no entry exists. Hazelcast key locks belong to the
 * locking thread and are reentrant, so unlock must come from that thread. forceUnlock frees the
 * key whatever the owner.
 */
package com.valtarex.mtp.core.common.lock;

import com.valtarex.mtp.core.lock.DistributedLockService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.hazelcast.core.IMap;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericMapLock implements DistributedLockService{
	
	private static final String REQUEST_LOG_MESSAGE = "About to request lock for:";
	private static final Logger LOGGER = LoggerFactory.getLogger(GenericMapLock.class);
	IMap<String,String> locks;
	
	public GenericMapLock(IMap<String, String> lock) {
		this.locks = lock;
	}
	
	@Override
    public boolean isLocked(String lockName) {
        return locks.isLocked(lockName);
    }

	@Override
    public void lock(String lockName) {
        LOGGER.debug(REQUEST_LOG_MESSAGE + lockName);
        locks.lock(lockName);
        LOGGER.debug("Lock acquiered for:" + lockName);
    }

	@Override
    public void lock(String lockName, long time, TimeUnit unit) {
        LOGGER.debug(REQUEST_LOG_MESSAGE + lockName);
        // The time is a lease: the call still blocks until the key is free, and Hazelcast then
        // releases the key on its own once the lease elapses.
        locks.lock(lockName, time, unit);
        LOGGER.debug("Lock acquiered for:" + lockName);
    }

	@Override
    public boolean tryLock(String lockName, long time, TimeUnit unit) {
        LOGGER.debug(REQUEST_LOG_MESSAGE + lockName);
        try {
			// Waits up to the given time and returns false if the key is still locked by another
			// holder.
			return locks.tryLock(lockName, time, unit);
		} catch (InterruptedException e) {
			LOGGER.error("Interrupted Exception during lock {}", lockName);
			throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
		}
    }

	@Override
    public void unlock(String lockName) {
        LOGGER.debug("About to unlock:" + lockName);
        locks.unlock(lockName);
        LOGGER.debug("Lock relased for:" + lockName);
    }
	
	public void forceUnlock(String lockName) {
        LOGGER.debug("About to force unlock:" + lockName);
        locks.forceUnlock(lockName);
        LOGGER.debug("Lock relased for:" + lockName);
    }
}
