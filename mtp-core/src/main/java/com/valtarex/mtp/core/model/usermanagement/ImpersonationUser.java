package com.valtarex.mtp.core.model.usermanagement;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Principal set by the system when it acts in the name of a user, e.g. when a stored execution
 * context is restored without credentials.
 */
public class ImpersonationUser extends User {

    private static final long serialVersionUID = 1L;

    // The password is null when a context is restored; User does not accept a null password.
    public ImpersonationUser(String username, String password, Collection<? extends GrantedAuthority> authorities) {
        super(username, password == null ? "" : password, authorities);
    }
}
