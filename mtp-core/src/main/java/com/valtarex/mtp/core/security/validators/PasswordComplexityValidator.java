/*
 * Checks a password string against a configurable set of Passay rules and reports each broken rule
 * to Spring's Errors. One Passay validator is built from the default rules and is replaced as a
 * whole when new rules are set. validate runs whichever validator is current and records one
 * global error per failing detail.
 */
package com.valtarex.mtp.core.security.validators;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.passay.DigitCharacterRule;
import org.passay.LengthRule;
import org.passay.LowercaseCharacterRule;
import org.passay.PasswordData;
import org.passay.PasswordValidator;
import org.passay.Rule;
import org.passay.RuleResult;
import org.passay.RuleResultDetail;
import org.passay.UppercaseCharacterRule;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class PasswordComplexityValidator implements Validator {

	/**
	 * Built from getDefaultRules during construction, so until rules are replaced a password must
	 * have 10 to 128 characters and at least one uppercase letter, one lowercase letter and one
	 * digit.
	 */
	private PasswordValidator passValidator = new PasswordValidator(getDefaultRules());
	
    public boolean supports(Class<?> clazz) {
        return String.class.equals(clazz);
    }
    
    public List<Rule> getDefaultRules() {
    	return Arrays.asList(new LengthRule(10, 128),
                new UppercaseCharacterRule(1),
                new LowercaseCharacterRule(1),
                new DigitCharacterRule(1)
                );
    }

    /**
     * Set Password Validator Rules (null list and null entries are ignored)
     */
    public void setPasswordValidatorRules(List <Rule> rules) {
    	List <Rule> passwordRules = Optional.ofNullable(rules).orElseGet(() -> Collections.emptyList());
    	List<Rule> filteredRules = passwordRules.stream().filter(Objects::nonNull).collect(Collectors.toList());
    	passValidator = new PasswordValidator(filteredRules);
    }
    

    @Override
    public void validate(Object target, Errors errors) {
  		// target must not be null, since its toString value is what gets checked.
  		RuleResult result = passValidator.validate(new PasswordData(target.toString()));
  		if (result.isValid()) {
  			return;
  		}
  		List <RuleResultDetail> details = result.getDetails();
  		for (RuleResultDetail detail : details) {
			// Each failing detail becomes a global error keyed by its Passay error code, so one
			// password can produce several errors.
			errors.reject(detail.getErrorCode());			
		}
    }

}
