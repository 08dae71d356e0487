package com.valtarex.mtp.core.config;

import com.valtarex.mtp.commons.api.topics.TopicPublisher;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Topics that the core itself publishes to.
 */
@Configuration
public class TopicPublisherConfiguration {

    /**
     * Tells the clients of a session that a newer login of the same user ended it.
     */
    @Bean
    public TopicPublisher logoutTopicPublisher(DomainServiceFactory domainServiceFactory) {
        return new TopicPublisher(domainServiceFactory, "logout", "core");
    }
}
