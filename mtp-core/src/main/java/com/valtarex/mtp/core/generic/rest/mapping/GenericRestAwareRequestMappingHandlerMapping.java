/*
 * Extends Spring MVC handler lookup so that a request whose path matched controller mappings but
 * whose HTTP method did not is offered to a generic REST handler mapping before it fails. Only the
 * HttpRequestMethodNotSupportedException from the standard no-match handling triggers this
 * fallback; other no-match outcomes pass through unchanged. Errors from the generic mapping are
 * handled in three ways: a not-found is turned into a ServletException, a method mismatch is
 * rethrown, and anything else is logged so that the original exception is reported.
 */
package com.valtarex.mtp.core.generic.rest.mapping;

import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * HandlerSelector required by generic REST controller
 *
 */
public class GenericRestAwareRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericRestAwareRequestMappingHandlerMapping.class);

    private GenericRestHandlerMapping genericMapping;

    public GenericRestAwareRequestMappingHandlerMapping(GenericRestHandlerMapping mapping) {
        genericMapping = mapping;
    }

    @Override
    protected HandlerMethod handleNoMatch(Set<RequestMappingInfo> infos, String lookupPath, HttpServletRequest request) throws ServletException {
        try {
            return super.handleNoMatch(infos, lookupPath, request);
        } catch (HttpRequestMethodNotSupportedException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("HTTP Method Not Supported at Controller layer, try generic handler for this method", e);
            }
            // A null result means the generic mapping could not help, so the original exception is
            // rethrown below.
            HandlerMethod genericHandlerMethod = getGenericHandlerMethod(request);
            if (genericHandlerMethod != null) {
                return genericHandlerMethod;
            }
            throw e;
        }
    }

    private HandlerMethod getGenericHandlerMethod(HttpServletRequest request) throws ServletException {
        try {
            return genericMapping.lookupHandlerMethod(request);
        } catch (MtpCoreRuntimeException ge) {
            // A not-found from the generic mapping takes the place of the original method error,
            // wrapped in a ServletException.
            if (HttpStatus.NOT_FOUND.equals(ge.getHttpStatus())) {
                throw new ServletException(ge);
            } else {
                // in other error cases, we will report the original HttpRequestMethodNotSupportedException
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("generic mapping error, will report the original exception", ge);
                }
            }
        } catch (HttpRequestMethodNotSupportedException ge) {
            // Rethrown as is, so a method mismatch found by the generic mapping reaches the caller
            // instead of the original one.
            throw ge;
        } catch (Exception ge) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("generic mapping error, will report the original exception", ge);
            }
        }
        // Reached after any logged failure; null tells handleNoMatch to rethrow its own exception.
        return null;
    }
}
