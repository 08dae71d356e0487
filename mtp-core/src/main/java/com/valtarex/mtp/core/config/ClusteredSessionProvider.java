/*
 * When clustering is enabled, creates on first request a single HazelcastWebFilter that keeps HTTP
 * sessions in the map named by Constants.SESSION_MAP_NAME. The filter finds the Hazelcast instance
 * by the cluster name. On ApplicationReadyEvent this class passes itself to
 * HazelcastFilter.enable. With clustering off, getWebFilter returns null and enable is never
 * called.
 */
package com.valtarex.mtp.core.config;

import com.valtarex.mtp.core.servlet.filter.HazelcastFilter;
import com.valtarex.mtp.core.servlet.filter.HazelcastWebFilter;

import java.util.Properties;

import javax.servlet.ServletException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class ClusteredSessionProvider {

    @Value("${mtp.cluster.enabled: false}")
    private boolean clusterEnabled;

    @Autowired
    private Environment env;

    @Autowired
    CacheConfiguration cacheConfiguration;

    @Autowired
    private HazelcastFilter hazelcastFilter;

    /**
     * volatile, so that the double-checked creation in getWebFilter hands a fully built filter to
     * other threads.
     */
    private volatile HazelcastWebFilter webFilter = null;

    public HazelcastWebFilter getWebFilter() {
        if(clusterEnabled && webFilter == null) {
            // The lock is the class object, so all instances of this class share it; the second
            // null check stops a thread that waited from building a second filter.
            synchronized (ClusteredSessionProvider.class) {
                if (webFilter == null){
                    webFilter = createWebFilter();
                }
            }
        }
        return webFilter;
    }

    public boolean isEnabled(){
        return clusterEnabled;
    }

    /**
     * With clustering enabled, the sessions live in the cluster's session map once the server is
     * up, so that every node knows them.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void enableClusteredSessions() throws ServletException {
        if (clusterEnabled) {
            hazelcastFilter.enable(this);
        }
    }

    private HazelcastWebFilter createWebFilter() {
        Properties props = new Properties();
        props.put("instance-name", cacheConfiguration.getClusterName());
        props.put("map-name", Constants.SESSION_MAP_NAME);
        props.put("sticky-session", "false");
        props.put("cookie-name", "hazelcast.sessionId");
        // Debug output is off only when the prod profile is active; any other set of profiles
        // turns it on.
        if(env.acceptsProfiles(Constants.SPRING_PROFILE_PRODUCTION)){
            props.put("debug", "false");
        } else {
            props.put("debug", "true");
        }
        props.put("shutdown-on-destroy", "true");

        return new HazelcastWebFilter(props);
    }
}
