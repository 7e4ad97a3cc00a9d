/*
 * Contract for one login: the handler supplies the credentials, and the result carries the
 * authenticated subject or an exception is thrown.
 */
package org.n52.security.authentication;

import javax.security.auth.callback.CallbackHandler;

/**
 * Logs in with the credentials that a callback handler supplies.
 */
public interface AuthenticationService {

    public AuthenticationContext login(CallbackHandler callbackHandler) throws AuthenticationException;
}
