/*
 * Reads parameters of the HTTP request bound to the current thread by Spring's
 * RequestContextHolder; every lookup goes through getServletRequest, so outside a servlet request
 * parameters read as null and flags as off.
 */
package com.valtarex.mtp.commons.request;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestContext {

	private RequestContext() {
	}

	public static String getParameter(String parameterName) {
		String parameterValue = null;
		final HttpServletRequest request = getServletRequest(false);
		if (request != null) {
			parameterValue = request.getParameter(parameterName);
		}

		return parameterValue;
	}

	public static boolean isParameterSetToValue(String parameterName, final String value) {
		final String paramValue = getParameter(parameterName);
		// isNotBlank keeps a missing parameter away from contentEquals, and a whitespace-only
		// value never matches.
		return StringUtils.isNotBlank(paramValue) && paramValue.contentEquals(value);
	}

	public static boolean isFlagOn(final String flagName) {
		// The match is case-sensitive, so only "true" turns a flag on; "TRUE" or "1" leave it off.
		return isParameterSetToValue(flagName, Boolean.TRUE.toString());
	}

	public static HttpServletRequest getServletRequest(boolean throwIfNotRequestContext) {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// instanceof is also false for null, so a thread with no bound request takes this branch.
		if (!(attributes instanceof ServletRequestAttributes)) {
			if (throwIfNotRequestContext) {
				throw new IllegalStateException("Request context isn't derived from a servlet request.");
			}
			return null;
		}

		return ((ServletRequestAttributes) attributes).getRequest();
	}
}
