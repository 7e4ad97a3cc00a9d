/*
 * Answers credential requests from a list filled before the login runs: callers add credentials
 * and then pass the handler to a login, whose modules ask for credential types through
 * CredentialCallback.
 */
package org.n52.security.authentication.callbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.n52.security.authentication.Credential;

/**
 * Answers each {@link CredentialCallback} with the first added credential of its type.
 */
public class CredentialsCallbackHandler implements CallbackHandler {
    /**
     * Kept in insertion order, which decides which credential wins when several have the requested
     * type.
     */
    private final List<Credential> m_credentials = new ArrayList<Credential>();

    public void add(Credential... credentials) {
        m_credentials.addAll(Arrays.asList(credentials));
    }

    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            // Any other callback, such as the name and password callbacks of a password module,
            // fails the whole call, although callbacks earlier in the array have already been
            // answered.
            if (!(callback instanceof CredentialCallback)) {
                throw new UnsupportedCallbackException(callback);
            }
            CredentialCallback credentialCallback = (CredentialCallback) callback;
            // The first match wins; with no match the callback keeps a null credential, which is
            // not an error.
            for (Credential credential : m_credentials) {
                if (credentialCallback.getCredentialType().isInstance(credential)) {
                    credentialCallback.setCredential(credential);
                    break;
                }
            }
        }
    }
}
