/*
 * Holds the application closed until its licensed product is activated, letting only
 * activation-related traffic through. While checkActivationRequired is set and initialization has
 * finished, each request looks up the product record. If the product is not activated, the filter
 * validates the activation license and opens the activation services to anonymous callers by
 * wrapping the Spring Security metadata source. It then passes UI, management, activation and
 * probe requests and rejects the rest. Once the product is found activated, or no product record
 * exists, the flag is cleared and later requests go straight through. The inner delegate reads the
 * same flag, so its permit-all override lapses with it.
 */
package com.valtarex.mtp.core.servlet.filter;

import com.valtarex.mtp.core.config.WebSecurityConfig;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.init.tracker.InitProgressTracker;
import com.valtarex.mtp.core.licensing.LicensingManager;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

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
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.annotation.Jsr250SecurityConfig;
import org.springframework.security.access.annotation.Jsr250Voter;
import org.springframework.security.access.vote.AbstractAccessDecisionManager;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.AntPathMatcher;

public class SystemActivationFilter implements Filter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemActivationFilter.class);

	private MtpI18n mtpI18n;
	
	private DomainServiceFactory factory;

	private LicensingManager licensingManager;

	private GenericRestConfiguration restConfiguration;

	/**
	 * Starts true and is only ever set to false, after which doFilter skips every check; being
	 * atomic, the change is seen by all request threads.
	 */
	private AtomicBoolean checkActivationRequired = new AtomicBoolean(true);

	private AtomicBoolean publicAPIActivation = new AtomicBoolean(false);

	private String manageContextPath;

	protected WebSecurityConfig.FilterSecurityInterceptorAccessor accessor;

	private final AntPathMatcher matcher = new AntPathMatcher();
	
	/*
	 * Services allowed to access without being activated.
	 * All URL are relative to a context path (/api/rest/v1).
	 *
	 * This list will be used to modify default access context so that these services don't need authentication nor role validation
	 */
	private static final String[] ACTIVATION_SERVICES = {
			"adapterlicensedproducts/**"
	};

	public SystemActivationFilter(DomainServiceFactory factory, LicensingManager licensingManager, GenericRestConfiguration restConfiguration, MtpI18n mtpI18n, String manageContextPath, WebSecurityConfig.FilterSecurityInterceptorAccessor accessor) {
		this.mtpI18n = mtpI18n;
		this.factory = factory;
		this.restConfiguration = restConfiguration;
		this.licensingManager = licensingManager;
		this.manageContextPath = manageContextPath;
		this.accessor = accessor;
	}

	
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		
		if (!checkActivationRequired.get()) {
			chain.doFilter(servletRequest, servletResponse);
			return;
		}

		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		
		// once initialization is completed, check if the licensed product is still not activated
		InitProgressTracker initTracker = InitProgressTracker.getInstance();
		// While initialization is pending the product data may not be ready, so the request falls
		// through to the chain without any check.
		if (!initTracker.isPending()) {
			
			// get product info for the current api version, falling back to version 1.0.0
			DomainService service = factory.get("licensedproducts");
			com.valtarex.mtp.core.generic.data.repository.Filter filter = new com.valtarex.mtp.core.generic.data.repository.Filter();
			Criteria criteria = Criteria.where("productName").is(restConfiguration.getName())
					.and("productVersion").is(restConfiguration.getApiVersion());
			// The Criteria is rendered to its query document text because the repository Filter
			// takes its query as a string.
			filter.setQuery(criteria.getCriteriaObject().toString());
			Page<JsonNode> result = service.getPage(null, filter);
			if (!result.hasContent()) {
				criteria = Criteria.where("productName").is(restConfiguration.getName())
						.and("productVersion").is("1.0.0");
				filter.setQuery(criteria.getCriteriaObject().toString());
				result = service.getPage(null, filter);
			}
			
			if (result.hasContent()) {
				
				JsonNode product = result.getContent().get(0);
				// Activated means availableCount is below licenseCount. Missing fields default to
				// 1 and 0, so a record lacking both reads as 1 < 0, not activated; availableCount
				// 0 with licenseCount 1 reads as activated.
				boolean activated = product.path("availableCount").asInt(1) < product.path("licenseCount").asInt(0);
				if (!activated) {
					
					// system is not activated yet, check if activation license is valid (if specified)
					this.checkActivationLicenseValidity(product);
					
					// validate if we need to modify access security for activation services
					this.setupPublicApi();
					
					// validate api access list
					String path = this.getRequestPath(request);  // example: "/api/rest/v1/authentication"

					// The UI path prefix and the redirect target both depend on this owner name,
					// which is core unless an adapterlicensedproducts service exists.
					String owner = "core";
					if (factory.exists("adapterlicensedproducts")) {
						owner = factory.get("adapterlicensedproducts").getOwner();
					}

					// A null path skips every bypass below and goes straight to the error-forward
					// check.
					if (path != null) {
						
						// check if it's a ui file request
						if (path.startsWith("/features/" + owner + "/")) {
							chain.doFilter(servletRequest, servletResponse);
							return;
						}
						
						// bypass for the management context path
						if ( (manageContextPath != null) && (path.equals(manageContextPath) || path.startsWith(manageContextPath + "/"))) {
							chain.doFilter(servletRequest, servletResponse);
							return;
						}

						// redirect page request to activation ui
						if (!path.startsWith("/api/rest/v1")) {
							// Any non-REST path, such as a page request, is redirected to the
							// owner's activation UI; owner core gives /features/core/index.html.
							response.sendRedirect("/features/" + owner + "/index.html");
							return;
						}

						// allow access this service to continue
						for (String allowedService : ACTIVATION_SERVICES) {
							if (matcher.match("/api/rest/v1/" + allowedService, path)) {
								chain.doFilter(servletRequest, servletResponse);
								return;
							}
						}
						
						
						// provide a way to detect if system is activated
						if (path.equals("/api/rest/v1") && "GET".equals(request.getMethod())) {
							chain.doFilter(servletRequest, servletResponse);
							return;
						}
					}
					
					// Handle exception raised by spring internally error forwarding
					if (request.getAttribute("javax.servlet.error.exception") != null ) {
						chain.doFilter(servletRequest, servletResponse);
						return;
					}
					// Anything else fails with PLATFORM_NOT_ACTIVATED, after the license check and
					// public API setup have already run.
					throw new MtpCoreRuntimeException(MtpCoreError.PLATFORM_NOT_ACTIVATED, "Platform is not activated");
				} else {
					// Once the product is activated the flag is cleared for good, so the lookup is
					// not repeated for later requests.
					this.checkActivationRequired.set(false);
				}
			} else {
				// No product record under either version means there is nothing to activate, so
				// checks stop here as well.
				this.checkActivationRequired.set(false);
			}
		}
		
		// initialization still pending, or no activation needed: continue
		chain.doFilter(servletRequest, servletResponse);
	}


	/**
	 * Check if activation license is valid
	 * 
	 * @param product activation product (license product)
	 */
	private void checkActivationLicenseValidity(JsonNode product) {
		boolean valid = product.path("valid").asBoolean(true);	//true if valid is missing node
		if (!valid) {
			throw new MtpCoreRuntimeException(MtpCoreError.ACTIVATION_LICENSE_PRODUCT_NOT_VALID, "Activation license is not valid");
		}
		
		// The timestamps are checked only when the valid field is absent; an explicit valid of
		// true skips them.
		if (product.path("valid").isMissingNode()) {
			
			long currentTimestamp = System.currentTimeMillis();
			
			// A missing timestamp defaults to the current time, which passes the check, and a
			// value of zero or less turns the bound off.
			long validFromTimestamp = product.path("validFromTimestamp").asLong(currentTimestamp);
			if (validFromTimestamp > 0 && currentTimestamp < validFromTimestamp) {
				throw new MtpCoreRuntimeException(MtpCoreError.ACTIVATION_LICENSE_PRODUCT_NOT_VALID, "Activation license is not valid at the current moment. validFromTimestamp={}, currentTimestamp={}",
						validFromTimestamp, currentTimestamp);
			}

			long validToTimestamp = product.path("validToTimestamp").asLong(currentTimestamp);
			// Example: validToTimestamp 1000 with a current time of 2000 throws, while 0 or a
			// negative value never throws.
			if (validToTimestamp > 0 && currentTimestamp > validToTimestamp) {
				throw new MtpCoreRuntimeException(MtpCoreError.ACTIVATION_LICENSE_PRODUCT_NOT_VALID, "Activation license is not valid at the current moment. validToTimestamp={}, currentTimestamp={}",
						validToTimestamp, currentTimestamp);
			}
		}
	}


	private String getRequestPath(HttpServletRequest request) {

		String url = request.getServletPath();
        String pathInfo = request.getPathInfo();

        // Servlet path plus path info gives the path below the context, e.g. /api/rest/v1 and
        // /authentication give /api/rest/v1/authentication.
        if (request.getPathInfo() != null) {
            url += pathInfo;
        }
		
        return url;
	}

	/**
	 * Setup public api
	 */
	private void setupPublicApi() {
		
		// With no interceptor available yet nothing changes and publicAPIActivation stays false,
		// so a later request retries the setup.
		FilterSecurityInterceptor interceptor = this.accessor.getInterceptor();
		if (interceptor != null) {
			
			// compareAndSet lets only the first caller perform the setup, even when requests
			// arrive concurrently.
			boolean shouldSetup = this.publicAPIActivation.compareAndSet(false, true);
			if (shouldSetup) {
				
				// ensure that JSR250Voter is defined before our wrapper filter definition
				AbstractAccessDecisionManager accessDecisionManager = (AbstractAccessDecisionManager)interceptor.getAccessDecisionManager(); 
				List<AccessDecisionVoter<? extends Object>> voters = accessDecisionManager.getDecisionVoters();
				// The permit-all attribute returned by the delegate is granted by a Jsr250Voter,
				// so one is added to the manager's returned voter list when none is present.
				if (voters.stream().filter(v -> v instanceof Jsr250Voter).findFirst().isPresent() == false) {
					voters.add(new Jsr250Voter());
				}

				// wrap existing security source to map our activation services adding a permitAll() policy
				interceptor.setSecurityMetadataSource(new FilterInvocationSecurityMetadataSourceDelegate(interceptor.getSecurityMetadataSource()));
				
			}
		}
	}

	/**
	 * Delegate class to wrapper existing spring security definition
	 */
	private class FilterInvocationSecurityMetadataSourceDelegate implements FilterInvocationSecurityMetadataSource {

		private FilterInvocationSecurityMetadataSource delegate;
		private Collection<RequestMatcher> matchers = new ArrayList<RequestMatcher>();
		
		public FilterInvocationSecurityMetadataSourceDelegate(FilterInvocationSecurityMetadataSource delegate) {
			
			this.delegate = delegate;
			
			// setup matchers
			for (String uri : ACTIVATION_SERVICES) {
				// These are the same ant patterns as the doFilter bypass, so the security layer
				// and this filter agree on which URLs are activation services.
				matchers.add(new AntPathRequestMatcher("/api/rest/v1/" + uri));
			}
		}
		
		@Override
		public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
			
			// The delegate is consulted first on every call, even when its result is then
			// replaced.
			Collection<ConfigAttribute> result = delegate.getAttributes(object);
			
			// The override holds only while activation checks are still required; after activation
			// the original attributes apply again.
			if (checkActivationRequired.get()) {
				HttpServletRequest request = ((FilterInvocation)object).getRequest();
				
				// check is access request matches to configured matchers
				for (RequestMatcher matcher : matchers) {
					if (matcher.matches(request)) {
						// For a match the delegate's attributes are dropped, leaving only the
						// permit-all attribute for the Jsr250Voter to grant.
						return Collections.singleton(Jsr250SecurityConfig.PERMIT_ALL_ATTRIBUTE);
					}
				}
			}
			
			return result;
		}

		@Override
		public Collection<ConfigAttribute> getAllConfigAttributes() {
			
			// Reports the delegate's attributes, copied into a set that drops duplicates.
			Set<ConfigAttribute> allAttributes = new HashSet<>( delegate.getAllConfigAttributes() );
			
			return allAttributes;
		}

		@Override
		public boolean supports(Class<?> clazz) {
			return delegate.supports(clazz);
		}
	}
	
	
	@Override
	public void destroy() {
		LOGGER.debug("Filter destroyed");
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		LOGGER.debug("Filter Initialized {}", config);
	}
	
}
