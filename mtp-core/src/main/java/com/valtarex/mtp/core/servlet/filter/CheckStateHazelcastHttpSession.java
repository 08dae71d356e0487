/*
 * Wraps a Hazelcast web session so that each timing and attribute accessor shown first checks that
 * the session is still valid. Each override calls checkSessionState and only then delegates to the
 * Hazelcast implementation, so a call on an invalidated session fails at once instead of returning
 * stale data.
 */
package com.valtarex.mtp.core.servlet.filter;

import com.hazelcast.web.HazelcastHttpSession;
import com.hazelcast.web.WebFilter;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

public class CheckStateHazelcastHttpSession extends HazelcastHttpSession {

	public CheckStateHazelcastHttpSession(WebFilter webFilter, String sessionId, HttpSession originalSession,
			boolean deferredWrite, boolean stickySession) {
		super(webFilter, sessionId, originalSession, deferredWrite, stickySession);
	}

	/**
	 * Throws IllegalStateException carrying the session id when isValid reports false, the
	 * exception the servlet HttpSession contract uses for calls on an invalidated session.
	 */
	private void checkSessionState() {
		if (!isValid()) {
			throw new IllegalStateException("Session not found " + this.getId());
		}
	}

	@Override
	public long getCreationTime() {
		checkSessionState();
		return super.getCreationTime();
	}

	@Override
	public long getLastAccessedTime() {
		checkSessionState();
		return super.getLastAccessedTime();
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		checkSessionState();
		super.setMaxInactiveInterval(interval);
	}

	@Override
	public int getMaxInactiveInterval() {
		checkSessionState();
		return super.getMaxInactiveInterval();
	}

	@Override
	public Object getAttribute(String name) {
		checkSessionState();
		return super.getAttribute(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		checkSessionState();
		return super.getAttributeNames();
	}

	@Override
	public void setAttribute(String name, Object value) {
		checkSessionState();
		super.setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		checkSessionState();
		super.removeAttribute(name);
	}

}
