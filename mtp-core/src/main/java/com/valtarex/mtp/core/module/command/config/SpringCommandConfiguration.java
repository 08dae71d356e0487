/*
 * Declares the command handler beans under explicit names, along with two contact resolvers.
 * Spring builds both notification handlers with every ContactResolver bean in the context as a
 * collection. The order of that collection matters, because the base handler uses the first
 * resolver that accepts a contact holder.
 */
package com.valtarex.mtp.core.module.command.config;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.module.appmanager.TAFAppInstaller;
import com.valtarex.mtp.core.module.appmanager.TAFAppUninstaller;
import com.valtarex.mtp.core.module.command.handlers.SendEmailCommandHandler;
import com.valtarex.mtp.core.module.command.handlers.SendSMSCommandHandler;
import com.valtarex.mtp.core.module.command.util.ContactExtensionContactResolver;
import com.valtarex.mtp.core.module.command.util.ContactResolver;
import com.valtarex.mtp.core.module.command.util.UserContactResolver;
import com.valtarex.mtp.core.module.email.EmailSender;
import com.valtarex.mtp.core.module.registry.RegistryService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringCommandConfiguration {
    
    /**
     * The bean name is given explicitly, so anything looking the handler up by name relies on this
     * exact string.
     */
    @Bean(name="sendEmailCommandHandler")
    @Autowired
    public SendEmailCommandHandler sendEmailCommandHandler(DomainServiceFactory domainServiceFactory,
                                                           EmailSender emailSender,
                                                           RegistryService registryService,
                                                           Collection<ContactResolver> contactResolvers) {
        return new SendEmailCommandHandler(domainServiceFactory, emailSender, registryService,
                contactResolvers);
    }
    
    /**
     * Same wiring as the email handler, minus the email sender. The SMS handler sends through the
     * "smsmessages" domain service instead.
     */
    @Bean(name="sendSMSCommandHandler")
    @Autowired
    public SendSMSCommandHandler sendSMSCommandHandler(DomainServiceFactory domainServiceFactory,
                                                       RegistryService registryService,
                                                       Collection<ContactResolver> contactResolvers) {
        return new SendSMSCommandHandler(domainServiceFactory, registryService, contactResolvers);
    }
    
    /**
     * The bean names for the installer and uninstaller differ from their method names. They end in
     * "CommandHandler" like the notification handlers, and code that looks them up by name must
     * use these strings.
     */
    @Bean(name="tafAppInstallerCommandHandler")
    public TAFAppInstaller tafAppInstaller() {
        return new TAFAppInstaller();
    }

    @Bean(name="tafAppUninstallerCommandHandler")
    public TAFAppUninstaller tafAppUninstaller() {
        return new TAFAppUninstaller();
    }
    
    /**
     * The resolvers carry no explicit names, so they get the method names as bean names.
     */
    @Bean 
    public ContactExtensionContactResolver contactExtensionContactResolver() {
        return new ContactExtensionContactResolver();
    }
    
    @Bean
    public UserContactResolver userContactResolver() {
        return new UserContactResolver();
    }

}
