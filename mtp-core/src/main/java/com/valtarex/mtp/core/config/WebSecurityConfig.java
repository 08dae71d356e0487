package com.valtarex.mtp.core.config;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.security.HttpSessionHolder;
import com.valtarex.mtp.core.security.authentication.AuthenticationEventListener;
import com.valtarex.mtp.core.security.authentication.CertFilter;
import com.valtarex.mtp.core.security.authentication.CustomUserDetailsService;
import com.valtarex.mtp.core.security.authentication.InternalAuthenticationProvider;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.boot.autoconfigure.security.SpringBootWebSecurityConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.authentication.configurers.GlobalAuthenticationConfigurerAdapter;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig extends WebSecurityConfigurerAdapter {

  private static final Log LOGGER = LogFactory.getLog(WebSecurityConfig.class);

  @Autowired
   private SecurityProperties security;

  /**
   * Iterated in configure; each ANT or REGEX entry yields one permitAll rule.
   */
  @Autowired
  private PublicAPIRegistry publicAPIsCollector;


  @Override
  protected void configure(HttpSecurity http) throws Exception {
    LOGGER.info("Configuring http matchers");

    // Applies the header settings from Spring Boot's SecurityProperties to this chain; each nested
    // adapter repeats the call because every chain has its own HttpSecurity.
    SpringBootWebSecurityConfiguration.configureHeaders(http.headers(), security.getHeaders());
    // With CSRF protection off on this chain, state-changing requests need no token.
    http.csrf().disable();


    ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry
            authorizeRequests = http.authorizeRequests();

    // Rules are tried in the order added and the first match decides, so these permitAll entries
    // take precedence over the /manage and /api rules below; e.g. an ANT entry for GET
    // /manage/info opens that path to anonymous GET. Entries with a null or other match type are
    // skipped, and a null HTTP method applies the pattern to every method.
    for( PublicAPI publicAPI : publicAPIsCollector) {

      if(PublicAPI.MatchType.ANT.equals(publicAPI.getMatchType())) {
        if(publicAPI.getHttpMethod() != null) {
          authorizeRequests = authorizeRequests.antMatchers(publicAPI.getHttpMethod(), publicAPI.getUri()).permitAll();
        }
        else {
          authorizeRequests = authorizeRequests.antMatchers(publicAPI.getUri()).permitAll();
        }
      }
      else if(PublicAPI.MatchType.REGEX.equals(publicAPI.getMatchType())) {
        if(publicAPI.getHttpMethod() != null) {
          authorizeRequests = authorizeRequests.regexMatchers(publicAPI.getHttpMethod(), publicAPI.getUri()).permitAll();
        }
        else {
          authorizeRequests = authorizeRequests.regexMatchers(publicAPI.getUri()).permitAll();
        }
      }
    }

    authorizeRequests
             .antMatchers(HttpMethod.POST, "/manage/**").hasAnyAuthority("trellis.administrator", "core.manage.create")
             .antMatchers(HttpMethod.GET, "/manage/**").hasAnyAuthority("trellis.administrator", "core.manage.read")
             .antMatchers(HttpMethod.PATCH, "/manage/**").hasAnyAuthority("trellis.administrator", "core.manage.update")
             .antMatchers(HttpMethod.PUT, "/manage/**").hasAnyAuthority("trellis.administrator", "core.manage.update")
             .antMatchers(HttpMethod.DELETE, "/manage/**").hasAnyAuthority("trellis.administrator", "core.manage.delete")
             .antMatchers("/api/rest/v1/**").authenticated()
             .and().httpBasic();

    // Stored after the rules are added, so the accessor holds this chain; its interceptor becomes
    // available once Spring Security builds the chain.
    FilterSecurityInterceptorAccessor.INSTANCE.setHttpSecurity(http);
  }

  /**
   * Registers the internal provider on the global AuthenticationManagerBuilder, whose manager
   * serves chains that set none of their own, such as the HTTP Basic login of the outer chain.
   */
  @Configuration
  protected static class AuthenticationConfiguration extends
    GlobalAuthenticationConfigurerAdapter {

    @Autowired
    private InternalAuthenticationProvider internalProvider;


    @Override
    public void init(AuthenticationManagerBuilder auth) throws Exception {
      auth.authenticationProvider(this.internalProvider);
    }

  }

  /**
   * BCrypt salts each hash, so encoding one password twice gives different strings and checks must
   * go through matches(); the bean name allows qualified injection.
   */
  @Bean(name = "cryptoPasswordEncoder")
    public PasswordEncoder buildPasswordEncoder() {
        return new BCryptPasswordEncoder();
    }

    /**
     * Interceptor to audit successful authentication and failed attempts.
     * @return AuthenticationEventListener
     */
    @Bean(name = "authEventListener")
    public AuthenticationEventListener getEventListener() {
      return new AuthenticationEventListener();
    }

    /**
     * Keeps HttpSessionHolder in step with the HTTP sessions, so a deleted sessions record ends
     * its HTTP session.
     */
    @Bean
    public HttpSessionListener httpSessionHolderListener() {
      // Spring Boot registers HttpSessionListener beans with the servlet container, so each
      // session the container creates or destroys is added to or removed from the singleton
      // holder.
      return new HttpSessionListener() {
        @Override
        public void sessionCreated(HttpSessionEvent event) {
          HttpSessionHolder.getInstance().addSession(event.getSession());
        }

        @Override
        public void sessionDestroyed(HttpSessionEvent event) {
          HttpSessionHolder.getInstance().removeSession(event.getSession());
        }
      };
    }

    /**
     * Exposes the one static instance, so the object injected elsewhere is the one configure()
     * fills in.
     */
    @Bean(name ="filterSecurityInterceptorAccessor")
    public FilterSecurityInterceptorAccessor getFilterSecurityInterceptorAccessor(){
      return FilterSecurityInterceptorAccessor.INSTANCE;
    }

  /**
   * Apply custom configuration to datapoint and events api.
   */
  @Configuration
  @Order(1)
  @Profile("prod")
  public static class ApiWebSecurityConfigurationAdapter
    extends WebSecurityConfigurerAdapter {

    @Autowired
    private CustomUserDetailsService customUserDetailsService;

    @Autowired
    private DomainServiceFactory factory;

    @Autowired
    private SecurityProperties security;

      @Override
      protected void configure(HttpSecurity http) throws Exception {
          LOGGER.info( "Configuring http matchers for datapoints and events");

          SpringBootWebSecurityConfiguration.configureHeaders(http.headers(), security.getHeaders());

          // CertFilter is built from this HttpSecurity and serves below as the filter that
          // authenticates from the client certificate.
          CertFilter certFilter = new CertFilter(http, factory);
          http.csrf().disable();

          // This chain handles only paths matching /api/rest/v1/ie**, a single segment starting
          // with ie such as /api/rest/v1/iedatapoints, and POSTs to the two listed endpoints must
          // authenticate. The principal is the CN captured up to the first comma, e.g.
          // CN=sensor-7,O=Org gives sensor-7, which customUserDetailsService then loads; a subject
          // whose CN is not followed by a comma does not match the pattern.
          http.antMatcher("/api/rest/v1/ie**").authorizeRequests()
                .antMatchers(HttpMethod.POST,"/api/rest/v1/iedatapoints").authenticated()
                .antMatchers(HttpMethod.POST,"/api/rest/v1/ieevents").authenticated()
              .and()
                .x509()
                  .subjectPrincipalRegex("CN=(.*?),")
                  .x509AuthenticationFilter(certFilter)
                  .userDetailsService(customUserDetailsService);
      }
  }

  /**
   * Apply custom configuration to datapoint and events api.
   */
  @Configuration
  @Order(2)
  @Profile("dev")
  public static class ApiWebSecurityConfigurationAdapterDev
    extends WebSecurityConfigurerAdapter {

    @Autowired
    private SecurityProperties security;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
      LOGGER.info( "Configuring http matchers - Development Profile");

      SpringBootWebSecurityConfiguration.configureHeaders(http.headers(), security.getHeaders());

      // Covers the same paths as the prod chain without certificates: the two POST endpoints are
      // open to anyone. If both profiles were active, the order-1 prod chain would match these
      // paths first.
      http
        .csrf().disable()
        .antMatcher("/api/rest/v1/ie**")
      .authorizeRequests()
        .antMatchers(HttpMethod.POST,"/api/rest/v1/iedatapoints").permitAll()
        .antMatchers(HttpMethod.POST, "/api/rest/v1/ieevents").permitAll();

    }
  }

  /**
   * Apply custom configuration to api key APIs
   */
  @Configuration
  @Order(3)
  public static class ApiKeySecurityConfigurationAdapter
        extends WebSecurityConfigurerAdapter {

    @Autowired
    private SecurityProperties security;

    /**
     * Names passed to ApiKeyAuthFilter for the key, secret, signature and timestamp values.
     */
    private static final String API_KEY = "apiKey";
    private static final String API_SECRET = "apiSecret";
    private static final String API_SIGN = "sign";
    private static final String API_TIMESTAMP = "timestamp";


    @Override
    protected void configure(HttpSecurity http) throws Exception {
      LOGGER.info( "Configuring http matchers - Development Profile");

      ApiKeyAuthFilter apiKeyAuthFilter = new ApiKeyAuthFilter(API_KEY, API_SECRET, API_SIGN, API_TIMESTAMP);
      // The filter authenticates through its own ApiKeyAuthManager rather than the global manager.
      apiKeyAuthFilter.setAuthenticationManager(new ApiKeyAuthManager());

      http
              .csrf().disable()
              .antMatcher("/api/rest/v1/portal/**")
              .sessionManagement()
              .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
              .and()
              .addFilter(apiKeyAuthFilter)
              .authorizeRequests().anyRequest().authenticated();
    }
  }

  /**
   * Holds the outer chain's HttpSecurity so other beans can fetch its FilterSecurityInterceptor;
   * the private constructor leaves INSTANCE as the only instance created outside the enclosing
   * class.
   */
  public static class FilterSecurityInterceptorAccessor {

    protected static final FilterSecurityInterceptorAccessor INSTANCE = new FilterSecurityInterceptorAccessor();

    private HttpSecurity security;

    private FilterSecurityInterceptorAccessor() {
    }

    /**
     * Until configure() has stored the HttpSecurity, security is null and this call throws
     * NullPointerException; afterwards it returns the interceptor the chain keeps as a shared
     * object.
     */
    public FilterSecurityInterceptor getInterceptor() {
      return this.security.getSharedObject(FilterSecurityInterceptor.class);
    }

    /**
     * Called from configure() with the outer chain's HttpSecurity; a later call replaces the
     * stored value.
     */
    protected void setHttpSecurity(HttpSecurity security) {
      this.security = security;
    }
  }

}
