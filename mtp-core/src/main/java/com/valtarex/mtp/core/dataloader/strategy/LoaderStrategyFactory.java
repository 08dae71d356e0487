/*
 * Maps the action name from a metadata instance node to the loader strategy class that handles it,
 * and asks the shared StrategyFactory for that strategy's instance.
 */
package com.valtarex.mtp.core.dataloader.strategy;

import com.valtarex.mtp.core.common.strategy.StrategyFactory;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoaderStrategyFactory {

    @Autowired
    private StrategyFactory factory;

    /**
     * Static yet filled by the constructor, so every new factory rewrites the same six entries;
     * the map is only read after that.
     */
    private static final Map<String, Class<?>> STRATEGIES = new HashMap<>();

    public LoaderStrategyFactory() {
        STRATEGIES.put("create", CreateStrategy.class);
        STRATEGIES.put("patch", PatchStrategy.class);
        STRATEGIES.put("jsonpatch", JsonPatchStrategy.class);
        STRATEGIES.put("replace", ReplaceStrategy.class);
        STRATEGIES.put("delete", DeleteStrategy.class);
        STRATEGIES.put("createreplace", CreateReplaceStrategy.class);
    }

    /**
     * Obtain the strategy associated with the provided action.
     *
     * @param action the action
     * @return the LoaderStrategy associated with the provided action.
     */
    public LoaderStrategy getLoaderStrategy(String action) {
        // The lookup is exact and case sensitive, so "Create" or a null action finds no entry and
        // raises DATALOADER_INVALID_ACTION with the action as its argument.
        if (STRATEGIES.get(action) != null) {
            return factory.getStrategy(LoaderStrategy.class, STRATEGIES.get(action));
        } else {
            throw new MtpCoreRuntimeException(MtpCoreError.DATALOADER_INVALID_ACTION, action);
        }
    }
}
