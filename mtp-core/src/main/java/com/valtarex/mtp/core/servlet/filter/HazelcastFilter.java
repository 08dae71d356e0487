package com.valtarex.mtp.core.servlet.filter;

import com.valtarex.mtp.core.config.ClusteredSessionProvider;

import java.io.IOException;

import javax.servlet.DispatcherType;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
@WebFilter(asyncSupported = true,
		   dispatcherTypes = {DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ASYNC, DispatcherType.INCLUDE},
		   urlPatterns = "/*")
public class HazelcastFilter extends OncePerRequestFilter {

	private HazelcastWebFilter webFilter;
	
	public static final String HAZELCAST_SESSION_COOKIE_NAME = "hazelcast.sessionId";
	
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {

		webFilter.doCustomFilter(request, response, filterChain);

	}

	@Override
	protected boolean shouldNotFilter(HttpServletRequest request) throws ServletException {
		// Don't use hazelcast custom filter when it's null (before enable method is called) in which case the filterChain will just continue
		return webFilter == null;
	}

	@Override
	public void destroy() {
		super.destroy();
		if (webFilter != null) {
			webFilter.destroy();
			webFilter = null;
		}
	}

	@Override
	protected void initFilterBean() throws ServletException {
		super.initFilterBean();
		if (webFilter != null) {
			webFilter.customInit(getFilterConfig());
		}
	}
	
	@Override
	protected boolean shouldNotFilterAsyncDispatch() {
		// ASYNC dispatches are filtered as well
		return false;
	}

	/**
	 * Call this method to use hazelcast session management features, using the web filter of the given provider.
	 * Fails if a web filter is already configured.
	 */
	public void enable(ClusteredSessionProvider clusteredSessionProvider) throws ServletException {
		Assert.notNull(clusteredSessionProvider, "WebFilterProvider should not be null");
		HazelcastWebFilter filter = clusteredSessionProvider.getWebFilter();
		Assert.notNull(filter, "WebFilter should not be null");
		Assert.isNull(webFilter, "WebFilter already configured");
		FilterConfig config = getFilterConfig();
		if (config != null) {
			filter.customInit(getFilterConfig());
		}
		webFilter = filter;
	}
}
