package com.valtarex.mtp.core.servlet.filter;

import com.valtarex.mtp.core.security.HttpSessionHolder;
import com.hazelcast.web.HazelcastHttpSession;
import com.hazelcast.web.WebFilter;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The hazelcast-wm session filter that {@link HazelcastFilter} drives. WebFilter's own init and
 * doFilter are final, so they are reached through customInit and doCustomFilter; destroy is the
 * inherited one. Sessions are created as {@link CheckStateHazelcastHttpSession}, which fail once
 * invalidated, and are kept in {@link HttpSessionHolder} under their clustered ids, the ids that the
 * application sees, until they are destroyed here.
 */
public class HazelcastWebFilter extends WebFilter {

    /**
     * WebFilter keeps its own flag private. Absent the property, its default (true) applies.
     */
    private final boolean stickySession;

    public HazelcastWebFilter(Properties properties) {
        super(properties);
        this.stickySession = Boolean.valueOf(properties.getProperty("sticky-session", "true"));
    }

    public void customInit(FilterConfig filterConfig) throws ServletException {
        init(filterConfig);
    }

    public void doCustomFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        doFilter(request, response, chain);
    }

    @Override
    protected HazelcastHttpSession createHazelcastHttpSession(String id, HttpSession originalSession,
            boolean deferredWrite) {
        HazelcastHttpSession session = new CheckStateHazelcastHttpSession(this, id, originalSession, deferredWrite, stickySession);
        HttpSessionHolder.getInstance().addSession(session);
        return session;
    }

    @Override
    protected void destroySession(HazelcastHttpSession session, boolean invalidate) {
        HttpSessionHolder.getInstance().removeSession(session);
        super.destroySession(session, invalidate);
    }
}
