/*
 * Keeps a process-wide registry of live HttpSession objects keyed by session id, reached through a
 * lazily created singleton. Sessions are added and removed by object and looked up by id.
 */
package com.valtarex.mtp.core.security;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * A repository of active sessions
 */
public class HttpSessionHolder {

    /**
     * Created on the first getInstance call, which is synchronized so that only one instance is
     * ever built.
     */
    private static HttpSessionHolder instance;

    /**
     * Static, yet assigned in the constructor, so it exists only after the first getInstance call.
     */
    private static Map<String, HttpSession> httpSessionMap;

    private HttpSessionHolder() {
        httpSessionMap = new ConcurrentHashMap<>();
    }

    public static synchronized HttpSessionHolder getInstance() {
        if (instance == null) {
            instance = new HttpSessionHolder();
        }
        return instance;
    }

    public synchronized void addSession(final HttpSession httpSession) {
        if (httpSession != null) {
            // Keyed by session id, so a session with the same id replaces the earlier entry. A
            // null session is ignored.
            httpSessionMap.put(httpSession.getId(), httpSession);
        }
    }

    public synchronized void removeSession(final HttpSession httpSession) {
        if (httpSession != null) {
            httpSessionMap.remove(httpSession.getId());
        }
    }

    public synchronized Optional<HttpSession> getSession(final String sessionId) {
        // An unknown id gives an empty Optional instead of null.
        return Optional.ofNullable(httpSessionMap.get(sessionId));
    }
}
