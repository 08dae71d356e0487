/*
 * Takes a database lock by polling DBLocksRepository at fixed intervals until it succeeds or the
 * wait budget runs out, and releases it through the same repository.
 */
package com.valtarex.mtp.core.common.lock;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GenericDBLockService {

    private static final int TIME_TO_SLEEP = 500;
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericDBLockService.class);

    @Autowired
    private DBLocksRepository repo;

    public boolean isLocked(String lockName) {
        // Throws NullPointerException if the lock document does not exist yet, because getLock
        // does not insert one.
        return repo.getLock(lockName).isLocked();
    }

    public boolean tryLock(String lockName, long timeToWaitMs) {
        // An override window of Long.MAX_VALUE means a held lock is never treated as stale.
        return tryLock(lockName, timeToWaitMs, Long.MAX_VALUE);
    }

    public boolean tryLock(String lockName, long timeToWaitMs, long timeToOverrideMs) {
        LOGGER.debug("About to request lock for {} with wait {} and override {}", lockName, timeToWaitMs, timeToOverrideMs);
        boolean lockAcquired = false;
        long waitedTime = 0;

        try {
            // Waited time is counted in steps of TIME_TO_SLEEP, not measured, so database time is
            // ignored. Example: timeToWaitMs 1200 allows tries at 0, 500 and 1000, three in all,
            // while timeToWaitMs 0 makes no try and returns false.
            while (!lockAcquired && waitedTime < timeToWaitMs) {
                lockAcquired = repo.acquireLock(lockName, timeToOverrideMs);
                if (!lockAcquired) {
                    LOGGER.info("Waiting to acquire lock {} ...", lockName);
                    Thread.sleep(TIME_TO_SLEEP);
                }
                waitedTime = waitedTime + TIME_TO_SLEEP;
            }
            LOGGER.debug("Lock request for lock {}, resulted in {}", lockName, lockAcquired);
            return lockAcquired;
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted Exception during DB lock {}", lockName);
            // An interrupt while sleeping ends the wait with a runtime error rather than a false
            // result.
            throw new MtpCoreRuntimeException(e, MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);

        }
    }

    public void unlock(String lockName) {
        LOGGER.debug("About to unlock:" + lockName);
        repo.releaseLock(lockName);
        LOGGER.debug("Lock relased for:" + lockName);
    }
}
