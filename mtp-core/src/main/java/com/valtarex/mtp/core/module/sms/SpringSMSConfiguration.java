/*
 * Registers the three SMS handlers as Spring beans under fixed names. The container supplies the
 * metadata service, the domain service factory and, for the sender, the schema validator.
 */
package com.valtarex.mtp.core.module.sms;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.schema.SchemaValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringSMSConfiguration {

    /**
     * The provider handler needs only the metadata service, since it checks provider definitions
     * rather than sending messages.
     */
    @Bean(name = "smsProviderHandler")
    @Autowired
    public SmsProviderHandler smsProviderHandler(MetaDataDefinitionService metaDataDefinitionService) {
        return new SmsProviderHandler(metaDataDefinitionService);
    }

    @Bean(name = "smsSenderHandler")
    @Autowired
    public SMSSenderHandler smsSenderHandler(SchemaValidator schemaValidator,
                                             MetaDataDefinitionService metaDataDefinitionService,
                                             DomainServiceFactory domainServiceFactory) {
        return new SMSSenderHandler(schemaValidator, metaDataDefinitionService, domainServiceFactory);
    }

    @Bean(name = "sendTestSMSHandler")
    @Autowired
    public SendTestSMSHandler sendTestSMSHandler(DomainServiceFactory domainServiceFactory,
                                                 MetaDataDefinitionService metaDataDefinitionService) {
        // The method's parameters are listed in a different order from the constructor's; Spring
        // resolves them by type, and this call puts them back in constructor order.
        return new SendTestSMSHandler(metaDataDefinitionService, domainServiceFactory);
    }

}
