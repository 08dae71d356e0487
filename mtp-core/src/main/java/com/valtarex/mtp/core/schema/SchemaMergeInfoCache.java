package com.valtarex.mtp.core.schema;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
    Keeps track of the merge information about a schema, keyed by property path.
* */
@Component
public class SchemaMergeInfoCache {

    /**
     * ConcurrentHashMap allows concurrent callers. It rejects null keys, so gets and puts with a
     * null property path throw.
     */
    private Map<String, SchemaMergeInfo> mergeInformation = new ConcurrentHashMap<>();

    /*--------------------------------------------------------------------------------------*/

    /**
    Retrieves a previously cached merge information
    * */
    public SchemaMergeInfo getMergeInfoByPropertyPath(final String propertyPath) {
        // Returns null when nothing has been cached for the path.
        return this.mergeInformation.get(propertyPath);
    }

    /*--------------------------------------------------------------------------------------*/

    /**
        Cache the merge information
    * */
    public void cacheMergeInfo(final SchemaMergeInfo mergeInfo) {
        Assert.notNull(mergeInfo, "The mergeInfo must not be null!");

        final String propertyPath = mergeInfo.getPropertyPath();

        // A later info with the same property path replaces the earlier one.
        this.mergeInformation.put(propertyPath, mergeInfo);
    }

    /*--------------------------------------------------------------------------------------*/

    /**
        Returns a collection of all merge information
    * */
    public Collection<SchemaMergeInfo> getAllMergeInfo() {
        // This is a live view, not a snapshot. It reflects later caching and is emptied by reset.
        return this.mergeInformation.values();
    }

    /*--------------------------------------------------------------------------------------*/

    /**
        Reset any cached merge information
    * */
    public void reset() {
        this.mergeInformation.clear();
    }

}
