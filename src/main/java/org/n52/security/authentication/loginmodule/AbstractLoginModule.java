/*
 * Implements the JAAS two-phase life cycle for subclasses that supply only hooks: login runs
 * performLogin and remembers the result, commit lets the subclass fill a private local subject and
 * then copies its principals and public credentials to the login's subject, and logout removes
 * those again. JAAS calls initialize first, and commit or abort only after login. Because the
 * additions are kept in a local subject, logout removes only entries equal to what this module
 * added.
 */
package org.n52.security.authentication.loginmodule;

import java.io.IOException;
import java.io.Serializable;
import java.security.Principal;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * The JAAS life cycle around the hooks of a login module. What a module adds to its local subject
 * is handed on to the login's subject on commit and taken off again on logout.
 */
public abstract class AbstractLoginModule implements LoginModule, Serializable {
    private static final long serialVersionUID = -4425162093151240155L;

    /**
     * The subject of the whole login, given by initialize; this class writes to it only on commit
     * and logout.
     */
    private Subject                       m_subject;
    /**
     * Filled through addPrincipal and addPublicCredential, and what logout subtracts from the
     * login's subject.
     */
    private final Subject                 m_localSubject = new Subject();
    private transient CallbackHandler     m_callbackHandler;
    private transient Map<String, Object> m_sharedState;
    private transient Options             m_options;
    /**
     * Result of the last performLogin; commit adds nothing unless it is true.
     */
    private boolean                       m_loginSucceeded;

    /**
     * True while {@link #logout()} clears the authentication state.
     */
    protected boolean                     m_isLogout;

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
                           Map<String, ?> options) {
        this.m_subject = subject;
        this.m_callbackHandler = callbackHandler;
        // Unchecked cast, so subclasses can write into the shared state map that JAAS passes to
        // all modules of one login.
        this.m_sharedState = (Map<String, Object>) sharedState;
        this.m_options = new Options(options);
        // The subclass hook runs last, so it can already read the options, the shared state and
        // the callback handler.
        initialize();
    }

    @Override
    public boolean login() throws LoginException {
        m_loginSucceeded = performLogin();
        return m_loginSucceeded;
    }

    @Override
    public boolean commit() throws LoginException {
        if (!m_loginSucceeded) {
            return false;
        }
        // The subclass fills the local subject first; only then is its content copied, so what
        // prepareCommitState adds reaches the login's subject.
        prepareCommitState();
        m_subject.getPrincipals().addAll(m_localSubject.getPrincipals());
        m_subject.getPublicCredentials().addAll(m_localSubject.getPublicCredentials());
        return true;
    }

    @Override
    public boolean abort() throws LoginException {
        // Returns the login result: true tells JAAS this module took part and has been aborted.
        clearAuthenticationState();
        return m_loginSucceeded;
    }

    @Override
    public boolean logout() throws LoginException {
        // Set before anything is cleared, so clearAuthenticationState can tell a logout from an
        // abort; this class never resets it.
        m_isLogout = true;
        m_subject.getPrincipals().removeAll(m_localSubject.getPrincipals());
        m_subject.getPublicCredentials().removeAll(m_localSubject.getPublicCredentials());
        clearAuthenticationState();
        return true;
    }

    /**
     * Called by {@link #initialize(Subject, CallbackHandler, Map, Map)} once the options are set.
     */
    protected abstract void initialize();

    /**
     * @return true when the module authenticated, false when it is to be ignored
     */
    protected abstract boolean performLogin() throws LoginException;

    /**
     * Adds what the committed login hands on to the local subject.
     */
    protected abstract void prepareCommitState() throws LoginException;

    /**
     * Called on abort and logout.
     */
    protected abstract void clearAuthenticationState() throws LoginException;

    protected abstract String getDescription();

    protected void handleCallbacks(Callback... callbacks) throws LoginException {
        try {
            m_callbackHandler.handle(callbacks);
        } catch (IOException | UnsupportedCallbackException e) {
            // LoginException has no cause constructor, so the cause is attached with initCause;
            // the message holds the module description and the cause's text.
            LoginException loginException = new LoginException(getDescription() + ": callbacks failed: " + e);
            loginException.initCause(e);
            throw loginException;
        }
    }

    protected Subject getSubject() {
        return m_subject;
    }

    protected Subject getLocalSubject() {
        return m_localSubject;
    }

    protected Set<Object> getPublicCredentials() {
        return m_localSubject.getPublicCredentials();
    }

    protected void addPublicCredential(Object credential) {
        m_localSubject.getPublicCredentials().add(credential);
    }

    protected void addPrincipal(Principal principal) {
        m_localSubject.getPrincipals().add(principal);
    }

    protected Map<String, Object> getSharedState() {
        return m_sharedState;
    }

    protected Options getOptions() {
        return m_options;
    }
}
