/*
 * Hands fixed credentials to a JAAS login: the constructor keeps a connection, a user name and a
 * password, and handle copies them into the callbacks that the login module asks for.
 */
package com.zendenia.core.aspects.auth;

import com.zendenia.core.repository.bo.IConnection;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the callbacks of {@link UserLoginModule} with the connection, user name and password
 * given at construction, without prompting anyone.
 */
public class LoginCallbackHandler implements CallbackHandler {

    private IConnection connection;

    private String username;

    private String password;

    public LoginCallbackHandler(IConnection connection, String username, String password) {
        this.connection = connection;
        this.username = username;
        this.password = password;
    }

    /**
     * Fills name, password and connection callbacks; any other callback is refused.
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Callbacks are filled in array order, so an unsupported one throws after the earlier ones
        // are already set.
        for (Callback callback : callbacks) {
            // A PasswordCallback needs a non-null password, because toCharArray is called on it.
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(username);
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password.toCharArray());
            } else if (callback instanceof ConnectionCallback) {
                ((ConnectionCallback) callback).setConnection(connection);
            } else {
                // This exception tells the login module that the handler cannot supply this kind
                // of callback.
                throw new UnsupportedCallbackException(callback, "Unrecognized Callback");
            }
        }
    }
}
