package com.valtarex.mtp.core.config;

import com.valtarex.mtp.core.config.converter.DBObjectToJsonNodeConverter;
import com.valtarex.mtp.core.config.converter.DateToLocalDateTimeConverter;
import com.valtarex.mtp.core.config.converter.JsonNodeToDBObjectConverter;
import com.valtarex.mtp.core.generic.data.repository.support.mongo.CustomMongoTemplate;

import java.util.Arrays;

import org.springframework.boot.actuate.health.MongoHealthIndicator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.convert.CustomConversions;
import org.springframework.data.mongodb.core.convert.MongoConverter;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

/**
 * Mongo beans of the core: the JsonNode converters, the {@link CustomMongoTemplate} (the only
 * MongoTemplate, so Spring Boot does not create its own) and the GridFS template built on its
 * converter. The client, the db factory and the mapping converter come from Spring Boot.
 */
@Configuration
public class MongoConfiguration {

    @Bean
    public CustomConversions customConversions() {
        return new CustomConversions(Arrays.asList(new DBObjectToJsonNodeConverter(), new JsonNodeToDBObjectConverter(),
                new DateToLocalDateTimeConverter()));
    }

    @Bean
    public CustomMongoTemplate mongoTemplate(MongoDbFactory mongoDbFactory, MongoConverter mongoConverter) {
        return new CustomMongoTemplate(mongoDbFactory, mongoConverter);
    }

    @Bean
    public GridFsTemplate gridFsTemplate(MongoDbFactory mongoDbFactory, CustomMongoTemplate mongoTemplate) {
        return new GridFsTemplate(mongoDbFactory, mongoTemplate.getConverter());
    }

    /**
     * The Initializer waits for this indicator; Spring Boot's own is declared as a plain HealthIndicator.
     */
    @Bean
    public MongoHealthIndicator mongoHealthIndicator(CustomMongoTemplate mongoTemplate) {
        return new MongoHealthIndicator(mongoTemplate);
    }
}
