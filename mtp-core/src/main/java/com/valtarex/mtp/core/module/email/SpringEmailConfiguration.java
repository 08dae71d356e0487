/*
 * Registers two Spring beans: the MailConfiguration that EmailSender autowires to resolve its mail
 * sender, and an EmailServerHandler. Spring supplies each method's parameters from existing beans.
 */
package com.valtarex.mtp.core.module.email;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.registry.RegistryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@SuppressWarnings("MethodMayBeStatic")
@Configuration
public class SpringEmailConfiguration {

    /**
     * The MailConfiguration bean used by EmailSender, built from the registry and domain services.
     */
    @Bean
    @Autowired
    public MailConfiguration mailConfiguration(RegistryService registryService,
                                               DomainServiceFactory domainServiceFactory) {
        // Under Spring's default singleton scope, this one instance is shared by every bean that
        // autowires MailConfiguration.
        return new MailConfiguration(registryService, domainServiceFactory);
    }

    /**
     * The explicit bean name follows the "emailSenderHandler" component name used for the sender
     * handler.
     */
    @Bean(name = "emailServerHandler")
    @Autowired
    public EmailServerHandler emailServerHandler(DomainServiceFactory domainServiceFactory){
        return new EmailServerHandler(domainServiceFactory);
    }
}
