package com.valtarex.mtp.core.module.job.selector;

import com.hazelcast.core.Member;

import java.util.List;

/**
 * provide a basic contract to implements balancing rules
 */
public interface MemberBalancer {
    /**
     * @param members to use for choice
     * @return a member
     */
    Member select(List<Member> members);

}
