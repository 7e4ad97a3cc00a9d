/*
 * Adapts JAAS to the authentication service contract: each login builds a fresh LoginContext from
 * the application name and configuration, runs it, and returns the resulting subject, turning any
 * LoginException into an AuthenticationFailedException.
 */
package org.n52.security.authentication;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Runs a JAAS login for an application name of the given configuration.
 */
public class JAASAuthenticationService implements AuthenticationService {
    private final String        m_applicationName;
    private final Configuration m_configuration;

    public JAASAuthenticationService(String applicationName, Configuration configuration) {
        this.m_applicationName = applicationName;
        this.m_configuration = configuration;
    }

    @Override
    public AuthenticationContext login(CallbackHandler callbackHandler) throws AuthenticationException {
        try {
            // A new empty subject per call keeps one login's principals out of another, and
            // passing the configuration explicitly makes JAAS use it rather than the JVM-wide one.
            LoginContext loginContext = new LoginContext(m_applicationName, new Subject(), callbackHandler,
                                                         m_configuration);
            loginContext.login();
            return new AuthenticationContext(loginContext.getSubject());
        } catch (LoginException e) {
            // The application name in the message tells which configuration entry failed; the
            // original exception stays as the cause.
            throw new AuthenticationFailedException("Login for <" + m_applicationName + "> failed", e);
        }
    }
}
