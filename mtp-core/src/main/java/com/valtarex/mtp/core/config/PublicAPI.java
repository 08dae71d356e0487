package com.valtarex.mtp.core.config;

import org.springframework.http.HttpMethod;

/**
 * A request that needs no authentication or permission: a URI pattern, matched as an Ant path or
 * as a regular expression, and the HTTP method it applies to (null for every method).
 */
public class PublicAPI {

    private final String uri;
    private final HttpMethod httpMethod;
    private final MatchType matchType;

    public PublicAPI(String uri, HttpMethod httpMethod, MatchType matchType) {
        this.uri = uri;
        this.httpMethod = httpMethod;
        this.matchType = matchType;
    }

    public String getUri() {
        return uri;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public enum MatchType {
        ANT,
        REGEX
    }
}
