/*
 * Names an authenticated user. Equality and hash depend only on the name, so principals with equal
 * names match in sets.
 */
package com.zendenia.core.aspects.auth;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal of the user authenticated by {@link UserLoginModule}. Two principals are equal when
 * their names are.
 */
public class UserPrincipal implements Principal, Serializable {

    private static final long serialVersionUID = -4836172950462713021L;

    private final String name;

    public UserPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // isAssignableFrom lets an instance of a subclass compare equal to a UserPrincipal that
        // has the same name.
        if ((other == null) || !UserPrincipal.class.isAssignableFrom(other.getClass())) {
            return false;
        }
        UserPrincipal that = (UserPrincipal) other;
        return (this.name == null) ? that.name == null : this.name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which matches equals treating two null names as equal.
        return (name == null) ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "UserPrincipal: " + name;
    }
}
