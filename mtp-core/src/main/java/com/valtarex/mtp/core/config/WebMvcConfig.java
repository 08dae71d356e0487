/*
 * Configures Spring MVC for the application: HAL hypermedia output, extra controller argument
 * resolvers, static content from the classpath and the package directories, a forward to
 * index.html for UI paths, and a request-mapping handler mapping that consults the generic REST
 * mapping. It also registers three servlet filters whose order values set their sequence: the
 * activation filter at -200 runs first, the system-ready filter at -150 next, and the correlation
 * filter at Integer.MAX_VALUE last. Bean methods called from other methods here return the
 * container's singletons because the class is a proxied @Configuration, so each resolver and
 * mapping exists once.
 */
package com.valtarex.mtp.core.config;

import com.valtarex.mtp.commons.schema.MetaDataDefinitionEncoder;
import com.valtarex.mtp.core.bundle.filesystem.PackagesDirConfig;
import com.valtarex.mtp.core.generic.rest.CorrelationHeaderFilter;
import com.valtarex.mtp.core.generic.rest.assemblers.FilterHandlerMethodArgumentResolver;
import com.valtarex.mtp.core.generic.rest.assemblers.PageResourceAssembler;
import com.valtarex.mtp.core.generic.rest.config.GenericRestConfiguration;
import com.valtarex.mtp.core.generic.rest.json.JsonPathRelProvider;
import com.valtarex.mtp.core.generic.rest.mapping.GenericRestAwareRequestMappingHandlerMapping;
import com.valtarex.mtp.core.generic.rest.mapping.GenericRestHandlerMapping;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.i18n.MtpI18n;
import com.valtarex.mtp.core.init.SystemReadyFilter;
import com.valtarex.mtp.core.init.lifecycle.ProgressStream;
import com.valtarex.mtp.core.licensing.LicensingManager;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.servlet.filter.SystemActivationFilter;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.web.ResourceProperties;
import org.springframework.boot.autoconfigure.web.WebMvcRegistrationsAdapter;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.hateoas.RelProvider;
import org.springframework.hateoas.config.EnableHypermediaSupport;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@EnableHypermediaSupport(type = EnableHypermediaSupport.HypermediaType.HAL)
@Configuration
public class WebMvcConfig extends WebMvcConfigurerAdapter {

    /**
     * Names under which the three filter registrations are made; CORRELATION_FILER is public so
     * other code can refer to the correlation filter's registration.
     */
    private static final String SYSTEM_READY_FILTER = "SystemReadyFilter";
    private static final String SYSTEM_SETUP_FILTER = "SystemSetupFilter";
    public static final String CORRELATION_FILER = "correlationFilter";

    @Autowired
    MetaDataDefinitionService mdsService;

    @Autowired
    private GenericRestConfiguration genericRestConfiguration;

    @Autowired
    private PageResourceAssembler pageResourceAssembler;

    @Autowired
    private PackagesDirConfig packagesDirConfig;

    @Autowired
    private ProgressStream streamer;

    @Autowired
    private MtpI18n mtpI18n;

    @Autowired
    private ResourceProperties resourceProperties = new ResourceProperties();

    /**
     * The insert at index 0 leaves the pageable resolver ahead of the filter resolver, which was
     * appended just before it. Calling filterHandlerMethodArgumentResolver() here yields the
     * singleton bean the context holds, not a new instance.
     */
    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        argumentResolvers.add(filterHandlerMethodArgumentResolver()); // Needed for HandlerMethodArgumentResolver to resolve the filter params in the request
        // First, ahead of Spring Data's own: requests are paged as mtp.generic.rest.* configures
        argumentResolvers.add(0, pageResourceAssembler.getPageableResolver());
    }

    /**
     * Every path is mapped to these locations, searched in the listed order, so a classpath file
     * shadows a file of the same name in the apps static content, console or downloads
     * directories. The directory paths are read from PackagesDirConfig once, when MVC is
     * configured.
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {

        // Serve resources from these locations
        String[] classpathResourcesLocation = {
            "classpath:/META-INF/resources/",
            "classpath:/resources/",
            "classpath:/static/",
            "classpath:/public/",
            "file:" + packagesDirConfig.getAppsStaticContentDir(),
            "file:" + packagesDirConfig.getConsoleDir(),
            "file:" + packagesDirConfig.getDownloadsDir()
        };

        // The cache period, in seconds, comes from Spring Boot's ResourceProperties.
        registry
            .addResourceHandler("/**")
            .addResourceLocations(classpathResourcesLocation)
            .setCachePeriod(resourceProperties.getCachePeriod());
    }


    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // Point all UI paths at index.html. Client-side routing will properly do the rest
        registry.addViewController("/*/").setViewName("forward:index.html");
    }



    // Needed for HandlerMethodArgumentResolver to resolve the filter params in the request
    @Bean
    public FilterHandlerMethodArgumentResolver filterHandlerMethodArgumentResolver(){
        return new FilterHandlerMethodArgumentResolver(genericRestConfiguration);
    }

    /**
     * Built from the generic REST configuration and the metadata definition service;
     * webMvcRegistrationsHandlerMapping wraps this same bean.
     */
    @Bean
    public GenericRestHandlerMapping genericRestHandlerMapping() {
        return new GenericRestHandlerMapping(genericRestConfiguration, mdsService);
    }

    /**
     * Spring Boot asks this adapter for the RequestMappingHandlerMapping it installs, so annotated
     * controllers are served through GenericRestAwareRequestMappingHandlerMapping. The inner call
     * to genericRestHandlerMapping() goes through the configuration proxy and returns the existing
     * singleton rather than a second instance.
     */
    @Bean
    public WebMvcRegistrationsAdapter webMvcRegistrationsHandlerMapping() {
        return new WebMvcRegistrationsAdapter() {
            @Override
            public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
                return new GenericRestAwareRequestMappingHandlerMapping(genericRestHandlerMapping());
            }
        };
    }

    @Bean
    public FilterRegistrationBean systemReadyFilterRegistration() {
        FilterRegistrationBean registration = new FilterRegistrationBean();

        // Runs after the setup filter at -200 and ahead of the security chain at -100, so that a
        // request made while the system initializes neither authenticates against services that
        // are not loaded yet nor reaches them.
        registration.setFilter(new SystemReadyFilter(this.streamer, this.mtpI18n));
        registration.setOrder(-150);
        registration.addUrlPatterns("/*");
        registration.setName(SYSTEM_READY_FILTER);

        return registration;
    }

    /**
     * Spring resolves each parameter from the context: management.context-path must be set, or
     * startup fails on the unresolvable placeholder, and the accessor is the single instance
     * WebSecurityConfig exposes, through which the filter can reach the security interceptor once
     * the security chain is built.
     */
    @Bean
    public FilterRegistrationBean systemSetupFilterRegistration(DomainServiceFactory factory,
                                                                LicensingManager licensingManager,
                                                                GenericRestConfiguration restConfiguration,
                                                                @Value("${management.context-path}")String manageContextPath,
                                                                WebSecurityConfig.FilterSecurityInterceptorAccessor accessor) {

        FilterRegistrationBean registration = new FilterRegistrationBean();

        registration.setFilter(new SystemActivationFilter(factory,
                                                          licensingManager,
                                                          restConfiguration,
                                                          this.mtpI18n,
                                                          manageContextPath,
                                                          accessor));
        registration.addUrlPatterns("/*");
        registration.setName(SYSTEM_SETUP_FILTER);
        registration.setOrder(-200); // Prioritize setup filter over auth and other filters by low order value

        return registration;

    }

    @Bean
    public FilterRegistrationBean correlationFilterRegistration() {
        FilterRegistrationBean registration = new FilterRegistrationBean();

        registration.setFilter(new CorrelationHeaderFilter());
        registration.addUrlPatterns("/*");
        registration.setName(CORRELATION_FILER);
        // Integer.MAX_VALUE is the largest order value, so the correlation filter runs after the
        // other filters registered here.
        registration.setOrder(Integer.MAX_VALUE);

        return registration;
    }

    @Bean
    public MetaDataDefinitionEncoder getMetaDataDefinitionEncoder(){
        return new MetaDataDefinitionEncoder();
    }

    /***
     * Custom rel provider for the "rel" names used in the HAL links.
     * @return
     */
    @Bean
    public RelProvider relProvider() {
        return new JsonPathRelProvider();
    }

    @Bean
    public MultipartResolver multipartResolver() {

        // Only the multipart check is overridden; parsing still uses the servlet container's Part
        // API, as StandardServletMultipartResolver does.
        MultipartResolver multipartResolver = new StandardServletMultipartResolver() {

            @Override
            public boolean isMultipart(HttpServletRequest request) {
                // Only PUT and POST qualify, compared in lower case, so a multipart GET or PATCH
                // is left unparsed.
                String method = request.getMethod().toLowerCase();
                if (! Arrays.asList("put", "post").contains(method)) {
                    return false;
                }
                // A null content type is not multipart; the prefix test ignores case and
                // parameters, e.g. a POST with Multipart/Form-Data; boundary=x lower-cases to
                // multipart/form-data; boundary=x and returns true.
                String contentType = request.getContentType();
                return (contentType != null && contentType.toLowerCase().startsWith("multipart/"));
            }

        };

        return multipartResolver;
    }

}
