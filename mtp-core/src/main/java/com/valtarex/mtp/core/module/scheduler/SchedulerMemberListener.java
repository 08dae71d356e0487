/*
 * Restarts scheduler election when the cluster loses a member: each removal calls initialize, so a
 * remaining node can take the scheduler lock and start Quartz. Joining members and attribute
 * changes are only logged or ignored.
 */
package com.valtarex.mtp.core.module.scheduler;

import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerMemberListener implements MembershipListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerMemberListener.class);

    private final SchedulerService schedulerService;

    public SchedulerMemberListener(SchedulerService schedulerService) {
        this.schedulerService = schedulerService;
    }

    public void memberAdded(MembershipEvent membershipEvent) {
        LOGGER.info("Member Added: {}", membershipEvent);
    }

    public void memberRemoved(MembershipEvent membershipEvent) {
        LOGGER.info("Member Removed: {}", membershipEvent);
        // Runs on every remaining node for each departure, and each node tries to take the lock on
        // its own.
        schedulerService.initialize();
    }

    public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
    }
}
