/*
 * Picks a member uniformly at random from the given list.
 */
package com.valtarex.mtp.core.module.job.selector;

import com.hazelcast.core.Member;

import java.util.List;
import java.util.Random;

/**
 * randomly select a member using {@link Random}
 */
public class RandomBalancer implements MemberBalancer {

    /**
     * Seeded from the negated current time.
     */
    private final Random random = new Random(-System.currentTimeMillis());

    @Override
    public Member select(List<Member> members) {
        // Null and empty lists are both rejected.
        if (members == null || members.isEmpty()) {
            throw new IllegalStateException("Unable to find Member");
        }
        int selectedMember = random.nextInt(members.size());
        return members.get(selectedMember);
    }
}
