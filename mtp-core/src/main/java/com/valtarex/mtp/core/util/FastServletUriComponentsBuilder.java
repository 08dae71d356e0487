package com.valtarex.mtp.core.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * This class is a replacement for the ServletUriComponentsBuilder class which builds the URL components from a
 * wrapped HttpServletRequest that has the query string removed and a trailing '{' stripped from the request URL.
 */
public class FastServletUriComponentsBuilder extends ServletUriComponentsBuilder {
    /**
     * Builds from the servlet mapping of the current request after we;
     * <li>Strip the query string out of the request
     * <li>add a wrapper to the request that removes a trailing '{' on the URL
     */
    public static ServletUriComponentsBuilder fromCurrentServletMapping() {
        // so use a wrapped request to remove not required bits of the URL
        final HttpServletRequest wrapped = new QueryRemovedRequest(getCurrentRequest());
        return fromServletMapping(wrapped);
    }

    /**
     * Builds from the current request while preserving the query string by;
     * <li>Strip the query string out of the request (and save it)
     * <li>add a wrapper to the request that removes a trailing '{' on the URL
     * <li>re-add the query string to the results of the ServletUriComponentsBuilder
     */
    public static ServletUriComponentsBuilder fromCurrentRequest() {
        final HttpServletRequest original = getCurrentRequest();
        // so use a wrapped request to remove not required bits of the URL
        final HttpServletRequest wrapped = new QueryRemovedRequest(original);
        final ServletUriComponentsBuilder builder = fromRequest(wrapped);
        builder.query(original.getQueryString());
        return builder;
    }

    /**
     * A wrapped request that removes the query string and strips a trailing '{' from the request URL.
     */
    private static class QueryRemovedRequest extends HttpServletRequestWrapper {

        public QueryRemovedRequest(HttpServletRequest original) {
            super(original);
        }

        /**
         * Removes a trailing '{' from the request URL.
         */
        @Override
        public StringBuffer getRequestURL() {
            StringBuffer result = super.getRequestURL();
            if (result != null) {
                int length = result.length();
                if (length > 0 && result.charAt(length - 1) == '{') {
                    result.setLength(length - 1);
                }
            }

            return result;
        }

        @Override
        public String getQueryString() {
            return null;
        }
    }
}
