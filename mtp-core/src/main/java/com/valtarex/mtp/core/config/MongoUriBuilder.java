package com.valtarex.mtp.core.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.util.StringUtils;

/**
 * Composes spring.data.mongodb.uri, from which Spring Boot connects to MongoDB, out of the
 * mtp.mongodb.* properties: hosts (comma separated host[:port] list, e.g. the members of a replica
 * set), database, username, password (a {cipher} value is already decrypted here, because the
 * decrypting initializer runs first) and options (the query of the uri, e.g.
 * replicaSet=rs0&amp;authSource=admin). Nothing is composed without mtp.mongodb.hosts, and an
 * explicit spring.data.mongodb.uri is kept.
 */
public class MongoUriBuilder implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MongoUriBuilder.class);

    private static final String URI_PROPERTY = "spring.data.mongodb.uri";
    private static final String PREFIX = "mtp.mongodb.";

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        ConfigurableEnvironment environment = applicationContext.getEnvironment();
        String hosts = environment.getProperty(PREFIX + "hosts");
        if (environment.containsProperty(URI_PROPERTY) || !StringUtils.hasText(hosts)) {
            return;
        }
        StringBuilder uri = new StringBuilder("mongodb://");
        String username = environment.getProperty(PREFIX + "username");
        if (StringUtils.hasText(username)) {
            uri.append(encode(username));
            String password = environment.getProperty(PREFIX + "password");
            if (password != null) {
                uri.append(':').append(encode(password));
            }
            uri.append('@');
        }
        uri.append(StringUtils.trimAllWhitespace(hosts)).append('/').append(environment.getProperty(PREFIX + "database", ""));
        String options = environment.getProperty(PREFIX + "options");
        if (StringUtils.hasText(options)) {
            uri.append('?').append(options);
        }
        environment.getPropertySources().addFirst(
                new MapPropertySource("mongoUri", Collections.<String, Object>singletonMap(URI_PROPERTY, uri.toString())));
        LOGGER.info("MongoDB connection composed for hosts {}", hosts);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
