/*
 * Holds the JAAS subject that a successful login produced, so callers of an authentication service
 * receive it; the subject is stored as given.
 */
package org.n52.security.authentication;

import javax.security.auth.Subject;

/**
 * The outcome of a successful login.
 */
public class AuthenticationContext {
    private final Subject m_subject;

    public AuthenticationContext(Subject subject) {
        this.m_subject = subject;
    }

    /**
     * @return the authenticated subject
     */
    public Subject getSubject() {
        return m_subject;
    }
}
