package com.valtarex.mtp.core.lock;

import java.util.concurrent.TimeUnit;

/**
 * Provides locking for distributed lock.
 *
 */
public interface DistributedLockService {
    /**
     * Check, if the specified resource key is locked.
     *
     * @param key
     *            resource key
     * @return true if resource key is locked, false otherwise.
     */
    public boolean isLocked(String key);

    /**
     * Acquires the lock for the specified lock resource key.
     *
     * @param resourceKey
     *            the resource key
     */
    public void lock(String resourceKey);

    /**
     * Acquires the lock for the specified lock resource key.
     *
     * @param resourceKey
     *            the resource key
     * @param leaseTime
     *            the time after which the lock is automatically released
     * @param timeUnit
     *            the time unit
     */
    public void lock(String resourceKey, long leaseTime, TimeUnit timeUnit);

    /**
     * Acquires the lock for the specified lock resource key. Doesn't wait more that the specified timeout.
     *
     * @param resourceKey
     *            the resource key
     * @param timeout
     *            the timeout value
     * @param timeUnit
     *            the unit of time to wait for the lock
     * @return true if the lock was acquired and otherwise false
     */
    public boolean tryLock(String resourceKey, long timeout, TimeUnit timeUnit);

    /**
     * Unlock resource.
     *
     * @param resourceKey
     *            Lock resource
     */
    public void unlock(String resourceKey);

    /**
     * Forces unlocking of the specified lock resource key.
     *
     * @param resourceKey
     *            the resource key
     */
    public void forceUnlock(String resourceKey);
}
