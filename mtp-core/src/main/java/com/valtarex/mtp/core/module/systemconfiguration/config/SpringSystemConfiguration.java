package com.valtarex.mtp.core.module.systemconfiguration.config;

import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.mds.MetaDataDefinitionService;
import com.valtarex.mtp.core.module.systemconfiguration.handlers.SystemConfigurationHandler;
import com.valtarex.mtp.core.module.systemconfiguration.support.DigitPasswordRuleFunction;
import com.valtarex.mtp.core.module.systemconfiguration.support.LengthPasswordRuleFunction;
import com.valtarex.mtp.core.module.systemconfiguration.support.LowercasePasswordRuleFunction;
import com.valtarex.mtp.core.module.systemconfiguration.support.PasswordRuleFunction;
import com.valtarex.mtp.core.module.systemconfiguration.support.UppercasePasswordRuleFunction;
import com.valtarex.mtp.core.schema.SchemaValidator;
import com.valtarex.mtp.core.security.validators.PasswordComplexityValidator;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.validation.Validator;

/**
 * Class to define the beans in support of system configuration functions.
 * 
 */
@Configuration
public class SpringSystemConfiguration {

    /**
     * Method to get the password validator. 
     * The variable name <code>passwordValidator</code> is the bean name and
     * is referenced in other bean definitions. DO NOT CHANGE!
     * 
     * @return The password validator.
     */
    @Bean(name = "passwordValidator")
    public Validator getPasswordValidator() {
        // The handler bean injects this bean by name as a PasswordComplexityValidator, although
        // this method declares only Validator. The object returned must therefore stay a
        // PasswordComplexityValidator, or wiring of systemConfigurationHandler fails.
        return new PasswordComplexityValidator();
    }
    
    /**
     * Method to get system configuration handler (for disclosure and further processing).
     * The variable name <code>systemConfigurationHandler</code> is the bean name and
     * is referenced in other bean definitions. DO NOT CHANGE!
     * 
     * @param metaDataDefinitionService MetaDataDefinitionService to frame processing.
     * @param domainServiceFactory DomainServiceFactory to allow access to system configuration.
     * @param schemaValidator SchemaValidator for password rule validation.
     * @param passwordRuleFunctions Collection of function to process each password rule.
     * @param passwordComplexityValidator PasswordComplexityValidator to for password validation.
     * @return The system configuration handler.
     */
    @Bean(name = "systemConfigurationHandler")
    @DependsOn("passwordValidator")
    @Autowired
    public SystemConfigurationHandler systemConfigurationHandler(MetaDataDefinitionService metaDataDefinitionService,
            DomainServiceFactory domainServiceFactory,
            SchemaValidator schemaValidator,
            Collection<PasswordRuleFunction> passwordRuleFunctions,
            @Qualifier(value = "passwordValidator") PasswordComplexityValidator passwordComplexityValidator) {
        // Spring fills passwordRuleFunctions with every PasswordRuleFunction bean in the context,
        // including the four defined below. Each rule is turned into the first present result in
        // this collection's order, so the order of these beans matters. Adding a new
        // PasswordRuleFunction bean is enough to make it take part.
        return new SystemConfigurationHandler(
                metaDataDefinitionService,
                domainServiceFactory,
                schemaValidator,
                passwordRuleFunctions,
                passwordComplexityValidator);
    }
    
    /**
     * Method to create new instances of the password length rule function.
     * @return Password length rule function instance.
     */
    @Bean
    public LengthPasswordRuleFunction lengthPasswordRuleFunction() {
        // Removing one of these rule function beans does not fail startup. Password rules of that
        // type are then dropped without error when the rules are applied.
        return new LengthPasswordRuleFunction();
    }
    
    /**
     * Method to create new instances of the password lowercase rule function.
     * @return Password lowercase rule function instance.
     */
    @Bean
    public LowercasePasswordRuleFunction lowercasePasswordRuleFunction() {
        return new LowercasePasswordRuleFunction();
    }
    
    /**
     * Method to create new instances of the password uppercase rule function.
     * @return Password uppercase rule function instance.
     */
    @Bean
    public UppercasePasswordRuleFunction uppercasePasswordRuleFunction() {
        return new UppercasePasswordRuleFunction();
    }
    
    /**
     * Method to create new instances of the password digit rule function.
     * @return Password digit rule function instance.
     */
    @Bean
    public DigitPasswordRuleFunction digitPasswordRuleFunction() {
        return new DigitPasswordRuleFunction();
    }
}
