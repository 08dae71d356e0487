/*
 * Servlet filter that gives each request a correlation id. It takes the correlationId header when
 * present, otherwise generates a random UUID. It passes the id to TaskCorrelation.setId and only
 * then continues the chain, so downstream handlers run after the id is set.
 */
package com.valtarex.mtp.core.generic.rest;

import com.valtarex.mtp.core.util.TaskCorrelation;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorrelationHeaderFilter implements Filter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CorrelationHeaderFilter.class);

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {

        // The cast throws ClassCastException for a request that is not HTTP.
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        String currentCorrId = httpServletRequest.getHeader("correlationId");

        // Only a missing header triggers generation; an empty header value is not null and is used
        // as it is.
        if (currentCorrId == null) {
            currentCorrId = UUID.randomUUID().toString();
            // The level check stops the string concatenation from running when debug logging is
            // off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No correlationId found in Header. Generated : " + currentCorrId);
            }
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Found correlationId in Header : " + currentCorrId);
            }
        }
        TaskCorrelation.setId(currentCorrId);

        chain.doFilter(httpServletRequest, servletResponse);
    }

    public void destroy() {
        LOGGER.debug("Filter destroyed");
    }

    public void init(FilterConfig config) throws ServletException {
        LOGGER.debug("Filter Initialized {}", config);
    }
}
