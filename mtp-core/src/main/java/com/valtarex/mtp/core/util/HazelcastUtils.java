/*
 * Reads the Hazelcast instance held by CacheConfiguration to find the local cluster member and
 * build a host:port identifier for any member.
 */
package com.valtarex.mtp.core.util;

import com.valtarex.mtp.core.config.CacheConfiguration;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import org.springframework.stereotype.Component;

@Component
public class HazelcastUtils {
	
    public String getMemberIdentifier(Member member) {
    	// host:port of the member's socket address
    	return member.getSocketAddress().getHostString() + ":" + member.getSocketAddress().getPort();
    }
	
    public Member getLocalMember() {
    	return CacheConfiguration.getHazelcastInstance().getCluster().getLocalMember();
    }
    
    public String getLocalMemberIdentifier() {
    	return getMemberIdentifier(getLocalMember());
    }
    
    public HazelcastInstance getHazelcastInstance() {
   		return CacheConfiguration.getHazelcastInstance();
    }
}
