package com.valtarex.taf.plugin.model.runtime;

import java.util.List;
import java.util.function.Function;

/**
 * This allows storing and retrieving models in tasks.
 * For retrieving the shared instance of the manager instantiate as:
 *
 * ModelManagerFactory.INSTANCE.getModelManager()
 *
 */
public interface ModelManagerFactory {

    /**
     * Singleton instance of the manager factory
     */
    public final static ModelManagerFactory INSTANCE = new DefaultModelManagerFactory();

    /**
     * Retrieves a manager
     *
     * @param <T> The returned model. If you know the Model is there you can call store.getFunction().apply("1").getData().
     *            This assumes that model is of type Data. Otherwise cast may fail.
     * @return the ModelManager
     */
    public <T extends Model> ModelManager<T> getModelManager();

    /**
     * This is a simple model manager that allows storing and retrieving
     * models and generate an identifier so we can store models in state
     * <p>
     * You should first check if there were any models saved by calling
     * getModels. If there are models, you should clear them by calling
     * clearModels.
     * <p>
     * The way to store the model is through the setFunction. This will return
     * the identifier that you can use getFunction to retrieve the model.
     * <p>
     * Be very careful of memory usage when storing items with the manager.
     * Since instances are stored in memory at runtime, failing to clear models
     * or adding too many will result in java.lang.OutOfMemoryError.
     */
    public interface ModelManager<M> {

        /**
         * Maps an identifier back to its model. The default manager returns null for unknown
         * identifiers.
         */
        Function<String, M> getFunction();

        /**
         * Stores a model and returns its identifier. The same instance gets the same identifier
         * again.
         */
        Function<M, String> setFunction();

        /**
         * Returns a snapshot of all stored models, typed as Model regardless of M.
         */
        List<Model> getModels();

        /**
         * Afterwards, earlier identifiers resolve to null.
         */
        void clearModels();
    }


}
