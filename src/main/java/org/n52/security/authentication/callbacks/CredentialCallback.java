/*
 * JAAS callback through which a login module asks for a credential of a given type; the handler
 * fills it in, and the module reads it back after handling.
 */
package org.n52.security.authentication.callbacks;

import javax.security.auth.callback.Callback;

import org.n52.security.authentication.Credential;

/**
 * Asks the callback handler for a credential of a given type.
 */
public class CredentialCallback implements Callback {
    /**
     * Handlers match with isInstance, so a subtype of the requested type also qualifies.
     */
    private final Class<? extends Credential> m_credentialType;
    /**
     * Stays null until a handler sets it, and remains null when nothing matched.
     */
    private Credential                       m_credential;

    public CredentialCallback(Class<? extends Credential> credentialType) {
        this.m_credentialType = credentialType;
    }

    public Class<? extends Credential> getCredentialType() {
        return m_credentialType;
    }

    /**
     * @return the credential, or null when the handler has none of the type
     */
    public Credential getCredential() {
        return m_credential;
    }

    public void setCredential(Credential credential) {
        this.m_credential = credential;
    }
}
