/*
 * Boots the core service as a Spring Boot application, either standalone through main or as a
 * servlet deployment through configure. main builds the SpringApplication and adds the prod
 * profile when the command line names none. It adds a Mongo URI initializer and an
 * environment-decrypting initializer, then runs the context. After that it calls the Initializer
 * bean, prints the start time and raises a startup audit event. initApplication runs during
 * context refresh, logs the active profiles and seeds a correlation id.
 */
package com.valtarex.mtp.core;

import com.valtarex.mtp.core.config.MongoUriBuilder;
import com.valtarex.mtp.core.generic.utils.AuditEventManager;
import com.valtarex.mtp.core.init.Initializer;
import com.valtarex.mtp.core.module.plugin.config.CommonPluginsConfiguration;
import com.valtarex.mtp.core.security.crypto.CoreTextEncryptor;
import com.valtarex.mtp.core.util.ApplicationContextHolder;
import com.valtarex.mtp.core.util.TaskCorrelation;
import com.ryantenney.metrics.spring.config.annotation.DelegatingMetricsConfiguration;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.autoconfigure.AuditAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.MetricFilterAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.MetricRepositoryAutoConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.hazelcast.HazelcastAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.cloud.bootstrap.encrypt.EnvironmentDecryptApplicationInitializer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.env.Environment;
import org.springframework.core.env.SimpleCommandLinePropertySource;

/**
 * The scan excludes CommonPluginsConfiguration, and auto-configuration also skips it along with
 * the metrics, audit and Hazelcast auto-configurations, so none of these is wired by Spring Boot
 * defaults.
 */
@ComponentScan(basePackages = "com.valtarex.mtp.core", excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, value = CommonPluginsConfiguration.class))
@EnableAutoConfiguration(exclude = {CommonPluginsConfiguration.class, DelegatingMetricsConfiguration.class, MetricFilterAutoConfiguration.class, MetricRepositoryAutoConfiguration.class, AuditAutoConfiguration.class, HazelcastAutoConfiguration.class})
public class Application extends SpringBootServletInitializer {

    private static final Logger LOG = LoggerFactory.getLogger(Application.class);

    @Inject
    private Environment env;

    /**
     * Initializes MTP Core Service.
     * <p/>
     * Spring profiles can be configured with a program argument
     * --spring.profiles.active=your-active-profile
     */
    @PostConstruct
    public void initApplication() throws IOException {
        // An empty profile list only produces a warning; startup continues either way.
        if (env.getActiveProfiles().length == 0) {
            LOG.warn("No Spring profile configured, running with default configuration");
        } else {
            LOG.info("Running with Spring profile(s) : {}", Arrays.toString(env.getActiveProfiles()));
        }
        // A fresh random UUID becomes the id that TaskCorrelation.getId() returns, as read for
        // example by BundleDistributedExecutorService when it captures the caller's correlation
        // id.
        TaskCorrelation.setId(UUID.randomUUID().toString());
    }

    /**
     * Main method, used to run the application.
     */
    public static void main(final String[] args) {
        long startTime = System.currentTimeMillis();
        SpringApplication app = new SpringApplication(Application.class);
        // The arguments are parsed here only to see whether spring.profiles.active was given;
        // app.run still receives the raw arguments.
        SimpleCommandLinePropertySource source = new SimpleCommandLinePropertySource(args);
        addDefaultProfile(app, source);
        // Initializers are applied to the context before it is refreshed, so property values built
        // or decrypted here are visible when beans are created.
        app.addInitializers(new MongoUriBuilder());
        // Spring Cloud's decrypt initializer replaces property values prefixed with {cipher} by
        // their decrypted text, using CoreTextEncryptor to decrypt them.
        EnvironmentDecryptApplicationInitializer decryptionInitializer = new EnvironmentDecryptApplicationInitializer(new CoreTextEncryptor());
        app.addInitializers(decryptionInitializer);
        ConfigurableApplicationContext appCtx = app.run(args);
        // Initializer.init runs only after the context has fully started, and any exception it
        // throws propagates out of main before the startup messages.
        Initializer initializer = appCtx.getBean(com.valtarex.mtp.core.init.Initializer.class);
        initializer.init();
        LOG.info("MTP Core Services are up and running");
        System.out.println("============================================");
        System.out.println("MTP Core Services are up and running");
        System.out.println("System started in " + (System.currentTimeMillis() - startTime) + "ms");
        System.out.println("============================================");

        // The audit event is raised last, after the startup banner, with the two extra arguments
        // passed as null.
        ApplicationContext appContext = ApplicationContextHolder.getContext();
        AuditEventManager auditMgr = appContext.getBean(AuditEventManager.class);
        auditMgr.raiseAuditEvent("systemStartupCompleted", null, null);
    }

    // This path is used for servlet deployment and only registers the sources, so the prod
    // default, the disabled bootstrap flag and the two initializers from main do not apply there.
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(Application.class);
    }

    private static void addDefaultProfile(SpringApplication app, SimpleCommandLinePropertySource source) {
        // Only the command line is checked, so a profile chosen some other way, for example
        // through an environment variable, still gets prod added alongside it.
        if (!source.containsProperty("spring.profiles.active")) {
            app.setAdditionalProfiles("prod");
        }

        // Disable the Spring Cloud bootstrap context.
        Map<String, Object> props = new HashMap<>();
        props.put("spring.cloud.bootstrap.enabled", false);

        // Default properties have the lowest precedence, so any other property source can still
        // turn the bootstrap context back on.
        app.setDefaultProperties(props);
    }
}
