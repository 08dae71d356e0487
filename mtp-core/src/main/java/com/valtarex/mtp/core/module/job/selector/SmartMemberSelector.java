package com.valtarex.mtp.core.module.job.selector;

import com.valtarex.mtp.core.config.CacheConfiguration;
import com.hazelcast.core.Member;
import com.hazelcast.core.MemberSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Wrap a memberSelector and select using a specific balancer
 *
 */
public class SmartMemberSelector {

    /**
     * Used by the one-argument selectMember.
     */
    private MemberBalancer defaultBalancer;

    /**
     * use the default Random Balancer rules
     */
    public SmartMemberSelector() {
        // Random balancing is used unless another balancer is given.
        this.defaultBalancer = new RandomBalancer();
    }

    /**
     * use the given balancer as default
     * 
     * @param balancer to use for selection
     */
    public SmartMemberSelector(MemberBalancer balancer) {
        this.defaultBalancer = balancer;
    }

    /**
     * select and balance
     * 
     * @param memberSelector to filter
     * @return a member
     */
    public Member selectMember(MemberSelector memberSelector) {
        return this.defaultBalancer.select(selectMembers(memberSelector));
    }

    /**
     * select and balance with a specific memberBalancer
     * 
     * @param memberSelector to filter
     * @param balancer to use for selection
     * @return a member
     */
    public Member selectMember(MemberSelector memberSelector, MemberBalancer balancer) {
        return balancer.select(selectMembers(memberSelector));
    }

    /**
     * return eligible members using filters
     * 
     * @param memberSelector wrapped and used as filter into the selectMember invocation
     * @return a list containing only eligible members
     */
    public List<Member> selectMembers(MemberSelector memberSelector) {
        // Read from the static Hazelcast instance on each call.
        Collection<Member> members = CacheConfiguration.getHazelcastInstance().getCluster().getMembers();
        if (memberSelector == null) {
            // A null selector returns every member in a new list, so balancers may reorder it.
            // This path does not throw when the list is empty. The balancers then throw
            // IllegalStateException.
            return new ArrayList<>(members);
        }
        List<Member> selected = new ArrayList<>();
        for (Member member : members) {
            if (memberSelector.select(member)) {
                selected.add(member);
            }
        }

        // A filter that matches nothing fails here with RejectedExecutionException. Balancers
        // therefore never see an empty filtered list.
        if (selected.isEmpty()) {
            throw new RejectedExecutionException("No member selected with memberSelector[" + memberSelector + "]");
        }
        return selected;
    }
}
