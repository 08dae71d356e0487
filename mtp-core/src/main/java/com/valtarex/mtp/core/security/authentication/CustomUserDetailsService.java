/*
 * Supplies Spring Security with a UserDetails for a name already taken from a certificate or
 * token. No store is consulted: any non-null username is accepted and given an empty password and
 * no authorities, while a null username is reported as invalid credentials.
 */
package com.valtarex.mtp.core.security.authentication;

import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Component;

@Component
public class CustomUserDetailsService implements UserDetailsService {
    private static final Log LOGGER = LogFactory.getLog(CustomUserDetailsService.class);

    public CustomUserDetailsService() {
        super();
    }

    @Override
    public UserDetails loadUserByUsername(final String username) {

        List<GrantedAuthority> grantedAuthorities = new ArrayList<>();
        // The empty authority list means access rules cannot rely on authorities coming from this
        // user.
        User user = new User(username, "", grantedAuthorities);

        // Nothing other than null is checked, so any name passes.
        if (null == username) {
            LOGGER.error("CN value does not match");
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        return user;
    }
}
