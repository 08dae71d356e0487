/*
 * MongoDB document for one named database lock: a unique name, a locked flag and the time the lock
 * was taken, read and written by DBLocksRepository.
 */
package com.valtarex.mtp.core.common.lock;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;

public class DBLocks{
    @Id
    private String oid;

    /**
     * The unique index makes a second insert with the same name fail with a duplicate key error,
     * which ensureLock relies on.
     */
    @Indexed(unique=true)
    private String lockName;

    private boolean isLocked = false;

    /**
     * Milliseconds since the epoch when the lock was taken; set to 0 on release.
     */
    private long lockTime = 0;

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public long getLockTime() {
        return lockTime;
    }

    public void setLockTime(long lockTime) {
        this.lockTime = lockTime;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

}
