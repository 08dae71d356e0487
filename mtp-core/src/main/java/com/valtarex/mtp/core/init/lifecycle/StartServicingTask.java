/*
 * Cluster task that starts the core on the node running it, unless initialization is already
 * pending there. With @SpringAware, Hazelcast injects CoreLifecycle through the setter after
 * deserialization; the transient field is never serialized.
 */
package com.valtarex.mtp.core.init.lifecycle;

import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;

@SpringAware
public class StartServicingTask extends GenericTask {

    private static final Logger LOG = LoggerFactory.getLogger(StartServicingTask.class);

    private static final long serialVersionUID = 7615177005337861688L;
    private transient CoreLifecycle coreLifecycle;

    public StartServicingTask(String correlationId, Authentication authentication) {
        super(correlationId, authentication);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute() {

        // Skips the start while the init tracker is pending. start(false) loads no default
        // packages, and start itself returns early if the core is already started.
        if (!InitProgressTracker.getInstance().isPending()) {
            LOG.debug("About to start core.");
            coreLifecycle.start(false);
        }

        // Returns true even when the start was skipped.
        return true;
    }

    @Autowired
    public void setCoreLifecycle(CoreLifecycle coreLifecycle) {
        this.coreLifecycle = coreLifecycle;
    }

}
