package com.zendenia.core.aspects.auth;

import com.zendenia.core.App;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * UserLoginModule is the LoginModule implementation
 * that proforms username/password authentication.
 * 
 * 
 */
public class UserLoginModule implements LoginModule {

    private Subject subject;

    private CallbackHandler callbackHandler;

    private User user;

    private String username;

    private String password;

    private IConnection connection;

    /**
     * Initialize this LoginModule.
     * 
     * <p>
     * 
     * @param subject
     *            the Subject to be authenticated.
     * 
     * @param callbackHandler
     *            a CallbackHandler for communicating with the end user (prompting for usernames and
     *            passwords, for example).
     * 
     * @param sharedState
     *            shared LoginModule state.
     * 
     * @param options
     *            options specified in the login Configuration for this particular LoginModule.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {

        this.subject = subject;
        this.callbackHandler = callbackHandler;

    }

    /**
     * Abort user authentication.
     * 
     * <p>
     * This method cleans up any state that was originally saved.
     * 
     * @exception LoginException
     *                if the abort fails.
     * 
     * @return true
     */
    public boolean abort() throws LoginException {

        username = null;
        password = null;
        connection = null;
        return true;
    }

    /**
     * Adds the user principal, and an admin principal for each admin role, to the Subject and clears the
     * password.
     * 
     * <p>
     * 
     * @exception LoginException
     *                if the commit fails.
     * 
     * @return true
     */
    public boolean commit() throws LoginException {

        Principal p = new UserPrincipal(username);

        subject.getPrincipals().add(p);
        for (Role role : user.getRoles()) {
            if ("admin".equalsIgnoreCase(role.getName())) {
                subject.getPrincipals().add(new AdminPrincipal(role.getName()));
            }
        }

        password = null;

        return true;
    }

    /**
     * Authenticate the user by prompting for a user name and password.
     * 
     * <p>
     * 
     * @exception LoginException
     *                if the authentication fails.
     * 
     * @return true if the authentication succeeded.
     */
    public boolean login() throws LoginException {

        if (callbackHandler == null) {
            throw new LoginException("Error: no CallbackHandler available " + "to garner authentication information "
                    + "from the user");
        }

        Callback[] callbacks = new Callback[3];

        callbacks[0] = new NameCallback("user name: ");
        callbacks[1] = new PasswordCallback("password", false);
        callbacks[2] = new ConnectionCallback();

        try {

            callbackHandler.handle(callbacks);
            username = ((NameCallback) callbacks[0]).getName();
            password = String.valueOf(((PasswordCallback) callbacks[1]).getPassword());
            connection = ((ConnectionCallback) callbacks[2]).getConnection();

        } catch (IOException ioe) {
            throw new LoginException(ioe.toString());
        } catch (UnsupportedCallbackException uce) {
            throw new LoginException("Error: " + uce.getCallback().toString() + " not available to garner "
                    + "authentication information " + "from the user");
        }

        try {

            user = App.getBusinessLogic().getUser(connection, username);

        } catch (AgileException e) {

            e.printStackTrace();
            throw new LoginException("Invalid username and/or password");
        }

        if (user == null || !MessageDigest.isEqual(StringUtils.getBytesUtf8(DigestUtils.shaHex(password)),
                StringUtils.getBytesUtf8(user.getHash()))) {
            throw new FailedLoginException("Invalid username and/or password");
        }

        // success
        return true;
    }

    /**
     * <p>
     * 
     * 
     * @exception LoginException
     *                if the logout fails.
     * 
     * @return true in all cases since this LoginModule should not be ignored.
     */
    public boolean logout() throws LoginException {

        subject.getPrincipals().removeAll(subject.getPrincipals(UserPrincipal.class));
        subject.getPrincipals().removeAll(subject.getPrincipals(AdminPrincipal.class));
        user = null;
        username = null;
        password = null;
        connection = null;

        return true;
    }
}
