/*
 * Accepts a login when the request's domain cookie names a live SSO session and checks out against
 * that session's secret and the client IP. performLogin pulls the cookie and IP credentials
 * through callbacks, resolves the session, validates the cookie, resolves subject attributes and
 * remembers the credential and session id. prepareCommitState then adds the credential and an
 * SSOSessionIdPrincipal and touches the session. clearAuthenticationState invalidates the session
 * on logout. initialize reads the session service and attribute resolver from the module options,
 * and every later step uses them.
 */
package org.n52.security.service.sso;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.n52.security.authentication.IP4AddressCredential;
import org.n52.security.authentication.callbacks.CredentialCallback;
import org.n52.security.authentication.loginmodule.AbstractLoginModule;
import org.n52.security.common.subject.SubjectAttributeResolver;
import org.n52.security.common.subject.SubjectIdentifier;
import org.n52.security.support.net.client.HTTPException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoginModule to check a domain cookie credential against its SSO session.
 * 
 * @see javax.security.auth.spi.LoginModule
 */
public class DomainCookieLoginModule extends AbstractLoginModule {
    private static final Logger             LOG = LoggerFactory.getLogger(DomainCookieLoginModule.class);

	private static final long serialVersionUID = 8001622820402636731L;
    
    private SSOSessionService              m_ssoSessionService;
    private SubjectAttributeResolver             m_subjectAttributeResolver;

    /**
     * This field and m_cookieCredential carry state from performLogin to prepareCommitState and
     * clearAuthenticationState.
     */
    private String                               m_sessionId;
    private DomainCookieCredential m_cookieCredential;

    @Override
    protected boolean performLogin() throws LoginException {
        //Credentials
    	CredentialCallback cookieCallback = new CredentialCallback(DomainCookieCredential.class);
    	CredentialCallback ipCallback = new CredentialCallback(IP4AddressCredential.class);
    	
    	// handleCallbacks fills both callbacks; a credential the handler did not supply comes back
    	// as null, which is checked below for the cookie.
    	handleCallbacks(cookieCallback, ipCallback);

        IP4AddressCredential ip4AddressCredential = (IP4AddressCredential) ipCallback.getCredential();
        DomainCookieCredential cookieCredential = (DomainCookieCredential) cookieCallback.getCredential();
        
        if (cookieCredential == null) {
            LOG.debug("No domain cookie credential available. Skipping login for this module.");
            // Returning false instead of throwing lets this module be skipped when the request has
            // no cookie credential.
            return false;
        }

        DomainCookie domainCookie = cookieCredential.getDomainCookie();

        // resolve session from the cookie's session id
        SSOSession session;
        try {
            session = this.m_ssoSessionService.getSession(domainCookie.getSessionId());
        } catch (InvalidSessionIDException exc) {
            // A cause marks a failure to check the id, for example an HTTP error from a remote
            // session server whose status is logged. Without a cause, the id simply does not
            // exist. Both cases fail the login but are logged at different levels.
            if (exc.getCause() != null) {
                LOG.error("Cannot resolve session id <" + domainCookie.getSessionId() + ">", exc);
                if(exc.getCause() instanceof HTTPException){
                	LOG.error("Remote session server responded with HTTP status code " + ((HTTPException)exc.getCause()).getStatusCode().getCode());
                }
                throw new FailedLoginException("The domain cookie's session ID <" + domainCookie.getSessionId() + "> cannot be validated");
            } else {
                LOG.info("Cannot resolve session id <" + domainCookie.getSessionId() + ">");
                throw new FailedLoginException("The domain cookie's session ID <" + domainCookie.getSessionId() + "> is invalid.");
            }
        }

        // With no IP credential an empty string is passed, so isValid never receives a null
        // address.
        String ip = ip4AddressCredential == null ? "" : ip4AddressCredential.getIPAddress();
        byte[] sessionSecret = session.getSessionSecret();

        // isValid checks the cookie against this session's secret and the client IP; a false
        // result fails the login before any state is stored.
        if(!domainCookie.isValid(sessionSecret, ip)){
        	throw new FailedLoginException("The session cookie is invalid.");
        }
        
        // These are stored only after validation succeeds. prepareCommitState reads both, and
        // SSOSessionIdPrincipal rejects a null or empty id.
        m_cookieCredential = cookieCredential;
        m_sessionId = session.getSessionId();

        resolveAttributes(session);
        
        getSubject().getPublicCredentials().addAll(getPublicCredentials());
        // The session id is published in the shared state under this key for other readers of that
        // state.
        getSharedState().put("org.n52.cacheEntryModifier", m_sessionId);

        return true;
    }
    
    private void resolveAttributes(SSOSession session) {
        this.m_subjectAttributeResolver.resolve(this.getLocalSubject(), new SubjectIdentifier(session.getSubjectIdentifier()));
    }
    
    @Override
    protected void clearAuthenticationState() throws LoginException {
        // On logout the SSO session itself is invalidated through the session service. Clearing
        // the id afterwards keeps a repeated call from invalidating it again.
        if (m_isLogout && this.m_sessionId != null) {
            this.m_ssoSessionService.invalidateSession(this.m_sessionId);
            this.m_sessionId = null;
        }
        
        m_subjectAttributeResolver = null;
        m_cookieCredential = null;
    }

    @Override
    protected void prepareCommitState() throws LoginException {
    	addPublicCredential(this.m_cookieCredential);
        // The cookie credential becomes a public credential and the session id a principal of the
        // subject.
        addPrincipal(new SSOSessionIdPrincipal(this.m_sessionId));
        // update session's last touched timestamp and sync
        this.m_ssoSessionService.touchSession(this.m_sessionId);
    }
    
    @Override
    protected void initialize() {
        this.m_ssoSessionService = getOptions().getAs("ssoSessionService", SSOSessionService.class);
        this.m_subjectAttributeResolver = getOptions().getAs("subjectAttributeResolver", SubjectAttributeResolver.class);
    }

    @Override
    protected String getDescription() {
        return getClass().getName();
    }

}
