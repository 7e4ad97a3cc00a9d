/*
 * Checked error for a login that did not complete; the JAAS service wraps the underlying
 * LoginException as its cause.
 */
package org.n52.security.authentication;

/**
 * Thrown when a login could not be completed.
 */
public class AuthenticationFailedException extends AuthenticationException {
    private static final long serialVersionUID = 6468290173421950322L;

    public AuthenticationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
