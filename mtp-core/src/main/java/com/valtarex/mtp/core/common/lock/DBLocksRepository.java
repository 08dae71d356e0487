/*
 * Stores named locks as documents in the locks collection and changes them with single conditional
 * updates, so each acquire is one compare-and-set on the database. Every public call first ensures
 * the document exists. acquireLock matches the document only if it is unlocked or its lock time is
 * older than the override window, and it reports success by whether an existing document was
 * updated.
 */
package com.valtarex.mtp.core.common.lock;

import com.mongodb.WriteResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class DBLocksRepository {

    protected static final String LOCKED_TIME = "lockTime";
    protected static final String IS_LOCKED = "isLocked";
    protected static final String LOCK_NAME = "lockName";
    protected static final String DB_LOCKS_COLLECTION = "locks";


    @Autowired
    private MongoTemplate mongoTemplate;

    protected DBLocks getLock(String lockName) {
        Query query = new Query();
        query.addCriteria(Criteria.where(LOCK_NAME).is(lockName));
        return mongoTemplate.findOne(query, DBLocks.class, DB_LOCKS_COLLECTION);
    }

    /**
     * If a concurrent caller inserts the same name first, the unique index rejects this insert and
     * the winner's document is reread, so both callers get the same document.
     */
    protected DBLocks ensureLock(String lockName) {
        if (getLock(lockName) == null) {
            DBLocks lock = new DBLocks();
            lock.setLockName(lockName);
            try {
                mongoTemplate.insert(lock, DB_LOCKS_COLLECTION);
            } catch (DuplicateKeyException e) {
                // Another caller inserted the document first; it is reread below.
            }
        }
        return getLock(lockName);
    }

    public boolean acquireLock(String lockName, long overrideTimeMs) {
        ensureLock(lockName);
        // Locks taken before waitLimit count as stale. Example: with now at 100000 and an override
        // of 30000, waitLimit is 70000, so a lock taken at 65000 can be taken over. An override of
        // Long.MAX_VALUE gives a large negative limit, so a lock never counts as stale.
        long waitLimit = System.currentTimeMillis() - overrideTimeMs;
        Query query = new Query();
        query.addCriteria(Criteria.where(LOCK_NAME).is(lockName).orOperator(Criteria.where(IS_LOCKED).is(false), Criteria.where(LOCKED_TIME).lt(waitLimit)));
        Update update = new Update();
        update.set(LOCK_NAME, lockName);
        update.set(IS_LOCKED, true);
        update.set(LOCKED_TIME, System.currentTimeMillis());

        WriteResult result = mongoTemplate.updateFirst(query, update, DBLocks.class, DB_LOCKS_COLLECTION);
        // True only when the filter matched a free or stale lock; a fresh held lock matches
        // nothing and yields false.
        return result.isUpdateOfExisting();
    }

    public void releaseLock(String lockName) {
        ensureLock(lockName);
        Query query = new Query();
        query.addCriteria(Criteria.where(LOCK_NAME).is(lockName));
        Update update = new Update();
        update.set(LOCK_NAME, lockName);
        update.set(IS_LOCKED, false);
        update.set(LOCKED_TIME, 0);
        mongoTemplate.updateFirst(query, update, DBLocks.class, DB_LOCKS_COLLECTION);
    }

}
