/*
 * Keeps one process-wide registry that hands out a random UUID string for each model instance and
 * resolves that string back to the instance. The two maps are changed together under the write
 * lock, so each stays the inverse of the other, and reads take the read lock. getModelManager
 * returns that same shared manager for any type argument.
 */
package com.valtarex.taf.plugin.model.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

public class DefaultModelManagerFactory implements ModelManagerFactory {

    private static class DefaultModelManager implements ModelManagerFactory.ModelManager<Model> {

        private Map<String, Model> stringToModel = new HashMap<>();
        /**
         * An identity map, so two equal but distinct models get separate identifiers.
         */
        private Map<Model, String> modelToString = new IdentityHashMap<>();

        private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        private Lock readLock = lock.readLock();
        private Lock writeLock = lock.writeLock();

        @Override
        public Function<String, Model> getFunction() {
            // The returned lambda takes the read lock on each call; an unknown key yields null.
            return key ->
            {
                try {
                    readLock.lock();
                    return stringToModel.get(key);
                } finally {
                    readLock.unlock();
                }
            };
        }

        @Override
        public Function<Model, String> setFunction() {
            return model ->
            {
                try {
                    writeLock.lock();
                    String result = null;
                    // Check and insert happen under one write lock, so passing the same instance
                    // twice returns the UUID from the first call.
                    if (modelToString.containsKey(model)) {
                        result = modelToString.get(model);
                    } else {
                        result = UUID.randomUUID().toString();
                        modelToString.put(model, result);
                        stringToModel.put(result, model);
                    }
                    return result;

                } finally {
                    writeLock.unlock();
                }
            };
        }

        @Override
        public void clearModels() {
            writeLock.lock();
            try {
                modelToString.clear();
                stringToModel.clear();
            } finally {
                writeLock.unlock();
            }

        }

        @Override
        public List<Model> getModels() {
            readLock.lock();
            try {
                // A copy is returned so callers can iterate it after the lock is released.
                return new ArrayList<Model>(modelToString.keySet());
            } finally {
                readLock.unlock();
            }

        }


    }

    private final static ModelManager<Model> MODEL_MANAGER_INSTANCE = new DefaultModelManager();

    @Override
    public <T extends Model> ModelManager<T> getModelManager() {
        // An unchecked cast: the caller must ask for a type that matches what was stored.
        return (ModelManager<T>) MODEL_MANAGER_INSTANCE;
    }

}
