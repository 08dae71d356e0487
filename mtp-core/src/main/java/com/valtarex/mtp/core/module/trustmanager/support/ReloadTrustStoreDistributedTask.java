package com.valtarex.mtp.core.module.trustmanager.support;

import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.module.trustmanager.TrustSynchronizer;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A simple distributed task to signal other nodes within the same cluster a synchronization of the
 * trust store from the database is required.
 */
@SpringAware
public class ReloadTrustStoreDistributedTask extends GenericTask {

    private static final Logger LOG = LoggerFactory.getLogger(ReloadTrustStoreDistributedTask.class);

    /**
     * Nodes must share this value to deserialize each other's tasks, so keep it unless the
     * serialized form changes.
     */
    private static final long serialVersionUID = 7127469606074166323L;

    // the trust synchronizer utility that performs the reload
    private transient TrustSynchronizer trustSynchronizer;

    @Autowired
    public void setTrustSynchronizer(TrustSynchronizer trustSynchronizer) {
        this.trustSynchronizer = trustSynchronizer;
    }

    /**
     * Logs that the system must synchronize the trust store contents and reloads it.
     *
     * @return always true
     */
    @Override
    public boolean execute() {
        // Any failure in the reload propagates out of execute, so true is never returned on error.
        LOG.debug("Reloading trust store from database");

        // start the trust store reloading
        trustSynchronizer.reloadTrustStore();

        return true;
    }
}
