/*
 * Checked root of the authentication errors; every instance carries a message and a cause, both
 * passed straight to Exception.
 */
package org.n52.security.authentication;

/**
 * Base of all authentication errors.
 */
public class AuthenticationException extends Exception {
    private static final long serialVersionUID = -3185403917213466215L;

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
