/*
 * Spreads selections over members in turn, using a cluster-wide counter fetched by name.
 */
package com.valtarex.mtp.core.module.job.selector;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IAtomicLong;
import com.hazelcast.core.Member;

import java.util.Collections;
import java.util.List;

/**
 * select a member using cluster wide Round Robin balancing, all nodes must use the same algorithm and id
 *
 */
public class RoundRobinBalancer implements MemberBalancer {

    private final IAtomicLong pivot;

    public RoundRobinBalancer(HazelcastInstance instance, String name) {
        this.pivot = instance.getAtomicLong(name);
    }

    @Override
    public Member select(List<Member> members) {
        int size = members.size();

        // A single member is returned without advancing the counter.
        if (size == 0) {
            throw new IllegalStateException("Unable to find Member");
        }
        if (size == 1) {
            return members.get(0);
        }

        // Sorting by UUID gives each node the same order, so one counter value names the same
        // member everywhere. The caller's list is reordered in place. For example, with 3 members
        // and the counter moving to 7, 7 % 3 = 1 picks the second member.
        Collections.sort(members, (left, right) -> left.getUuid().compareTo(right.getUuid()));
        return members.get((int)(pivot.incrementAndGet() % size));
    }
}
