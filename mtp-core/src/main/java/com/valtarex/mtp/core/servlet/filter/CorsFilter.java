/*
 * Servlet filter, ordered first, that adds CORS response headers to every request and answers
 * preflight requests itself. It echoes the request's Origin and requested headers, allows a fixed
 * list of methods, and grants credentials only when the Origin equals the server's own scheme,
 * host and port. Requests other than OPTIONS then continue down the chain, while OPTIONS requests
 * return with only these headers set.
 */
package com.valtarex.mtp.core.servlet.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class CorsFilter implements Filter {

	private static final Logger LOGGER = LoggerFactory.getLogger(CorsFilter.class);

	@Override
	public void destroy() {
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		String method = request.getMethod();

		LOGGER.debug("-------------------------------------------");
		LOGGER.debug("CORS: REQUEST Method : {}", method);

		String origin = request.getHeader("Origin");
		LOGGER.debug("CORS: Setting HEADER Access-Control-Allow-Origin : {}", origin);
		// The value is whatever the request sent, including null when there is no Origin header.
		response.setHeader("Access-Control-Allow-Origin", origin);

		String requestHeaders = request.getHeader("Access-Control-Request-Headers");
		LOGGER.debug("CORS: Setting HEADER Access-Control-Allow-Headers : {}", requestHeaders);
		// An absent or empty list of requested headers leaves Access-Control-Allow-Headers unset.
		if (requestHeaders != null && requestHeaders.length() > 0) {

			response.setHeader("Access-Control-Allow-Headers", requestHeaders);

		} else {

			LOGGER.debug("CORS: No requested Headers ");
		}

		if (isSameOrigin(request, origin)) {
			LOGGER.debug("CORS: Setting HEADER Access-Control-Allow-Credentials : true");
			response.setHeader("Access-Control-Allow-Credentials", "true");
		}

		LOGGER.debug("CORS: Setting HEADER Access-Control-Allow-Methods : POST, PUT, PATCH, GET, HEAD, OPTIONS, DELETE");
		response.setHeader("Access-Control-Allow-Methods", "POST, PUT, PATCH, GET, HEAD, OPTIONS, DELETE");

		// preflight requests are answered here without reaching the chain
		if (!method.equalsIgnoreCase(HttpMethod.OPTIONS.toString())) {
			LOGGER.debug("CORS: Not Options so doFilter");
			chain.doFilter(req, res);
		}
		LOGGER.debug("-------------------------------------------");
	}

	private static boolean isSameOrigin(HttpServletRequest request, String origin) {
		if (origin == null) {
			return false;
		}
		String scheme = request.getScheme();
		int port = request.getServerPort();
		// Port 80 for http and port 443 for https are left out of the built origin, because
		// browsers omit default ports in the Origin header.
		boolean defaultPort = ("http".equalsIgnoreCase(scheme) && port == 80) || ("https".equalsIgnoreCase(scheme) && port == 443);
		String self = scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
		return origin.equalsIgnoreCase(self);
	}

}
