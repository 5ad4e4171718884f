package com.zendenia.core.aspects.auth;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal added by {@link UserLoginModule} for an admin role of the user, named after the role.
 * Two principals are equal when their names are.
 */
public class AdminPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 5203981746120938475L;

    private final String name;

    public AdminPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if ((other == null) || !AdminPrincipal.class.isAssignableFrom(other.getClass())) {
            return false;
        }
        AdminPrincipal that = (AdminPrincipal) other;
        return (this.name == null) ? that.name == null : this.name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "AdminPrincipal: " + name;
    }
}
