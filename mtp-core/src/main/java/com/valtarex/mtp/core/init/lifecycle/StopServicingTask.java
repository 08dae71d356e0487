/*
 * Cluster task that stops the core on the node running it, recording the given Tracker.Step as the
 * maintenance step. The step is serialized with the task. CoreLifecycle is transient and injected
 * through the setter by Hazelcast's @SpringAware support after deserialization.
 */
package com.valtarex.mtp.core.init.lifecycle;

import com.valtarex.mtp.core.common.executor.GenericTask;
import com.valtarex.mtp.core.init.tracker.Tracker;
import com.hazelcast.spring.context.SpringAware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;

@SpringAware
public class StopServicingTask extends GenericTask {

    private static final Logger LOG = LoggerFactory.getLogger(StopServicingTask.class);

    private static final long serialVersionUID = 7615177005337861688L;
    private final Tracker.Step step;
    private transient CoreLifecycle coreLifecycle;

    public StopServicingTask(Tracker.Step step, String correlationId, Authentication authentication) {
        super(correlationId, authentication);
        this.step = step;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute() {
        LOG.info("About to stop core for step: {} ", step);
        // Passes no localization parameters. stop still records the step even when the core is not
        // started, because doStop then does nothing.
        coreLifecycle.stop(step);
        return true;
    }


    @Autowired
    public void setCoreLifecycle(CoreLifecycle coreLifecycle) {
        this.coreLifecycle = coreLifecycle;
    }

    @Override
    public String toString() {
        // The step and super.toString() are concatenated with no separator between them.
        return "StopCoreTask [step=" + step + super.toString() + " ]";
    }
}
