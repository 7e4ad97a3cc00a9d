/*
 * Trades a user name and password for an SSO session id from a remote HTTP endpoint, then resolves
 * that id in the local session service. login calls the endpoint with basic authentication, looks
 * up the returned id, resolves subject attributes and publishes the id in the shared state.
 * prepareCommitState adds an SSOSessionIdPrincipal and touches the session, and
 * clearAuthenticationState invalidates the session on logout. initialize reads the HTTP client
 * factory, session service, attribute resolver and endpoint from the options and refuses an empty
 * endpoint.
 */
package org.n52.security.service.sso;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.n52.security.authentication.loginmodule.AbstractPasswordLoginModule;
import org.n52.security.authentication.loginmodule.Options;
import org.n52.security.common.subject.SubjectAttributeResolver;
import org.n52.security.common.subject.SubjectIdentifier;
import org.n52.security.support.net.client.HTTPClientFactory;
import org.n52.security.support.net.client.HTTPCode;
import org.n52.security.support.net.client.HTTPRequest;
import org.n52.security.support.net.client.HTTPResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoginModule to check password parameter.
 * 
 * @see javax.security.auth.spi.LoginModule
 */
public class SSOSessionIdLoginModule extends AbstractPasswordLoginModule {
	private static final long serialVersionUID = 2087905303170084990L;

	private static final Logger LOG = LoggerFactory.getLogger(SSOSessionIdLoginModule.class);
    private HTTPClientFactory               m_httpClientFactory;
    private String                              m_endpoint;
    
    private SSOSessionService               m_ssoSessionService;
    private SubjectAttributeResolver              m_subjectAttributeResolver;
    
    private String                               m_sessionId;
    
    @Override
    protected boolean login(String username, char[] password) throws LoginException {
        LOG.debug("Requesting session ID for user <" + username + ">");
        //perform login on remote endpoint
        this.m_sessionId = getSSOSessionId(username, password);

        //generate session
        SSOSession session;
        try {
            // The id is stored before this lookup, so it holds the remote id even if the lookup
            // fails. An id the endpoint just issued but the session service cannot resolve is
            // logged as a warning and fails the login.
            session = this.m_ssoSessionService.getSession(this.m_sessionId);
        } catch (InvalidSessionIDException exc) {
            LOG.warn("Resolution of previously successfully created session id (" + this.m_sessionId + ") failed", exc);
            throw new FailedLoginException("The session id is invalid: " + exc);
        }
        
        resolveAttributes(session);
        
        getSubject().getPublicCredentials().addAll(getPublicCredentials());
        getSharedState().put("org.n52.cacheEntryModifier", this.m_sessionId);

        return true;
    }

    private String getSSOSessionId(String username, char[] password) throws FailedLoginException {
        //send get request with basic authentication set
        HTTPRequest getRequest = this.m_httpClientFactory.create(this.m_endpoint).get();
        // A GET to the configured endpoint with basic authentication, reading the body as a
        // string.
        HTTPResponse<String> response = getRequest.basicAuth(username, password).asString().start();
        
        if (response.isError()) {
        	// Only 403 Forbidden counts as wrong credentials; any other error, for example a 500,
        	// is reported as a connection failure with the response's error text.
        	if(response.getStatus() == HTTPCode.FORBIDDEN){
                throw new FailedLoginException("Wrong credentials");
        	}else{
        		throw new FailedLoginException("Remote service connection failed: " + response.getError());
        	}
        }

        // Surrounding whitespace is trimmed, so a body of "abc\n" yields the id "abc".
        return response.getContent().trim();
    }
    
    private void resolveAttributes(SSOSession session) {
        this.m_subjectAttributeResolver.resolve(this.getLocalSubject(), new SubjectIdentifier(session.getSubjectIdentifier()));
    }
    
    @Override
    protected void clearAuthenticationState() throws LoginException {
        // On logout the SSO session itself is invalidated, and the id is cleared so a repeated
        // call does nothing.
        if (m_isLogout && this.m_sessionId != null) {
            this.m_ssoSessionService.invalidateSession(this.m_sessionId);
            this.m_sessionId = null;
        }
        
        m_subjectAttributeResolver = null;
        m_httpClientFactory = null;
    }

    @Override
    protected void prepareCommitState() throws LoginException {
        // m_sessionId comes from login; SSOSessionIdPrincipal throws on a null or empty id.
        // touchSession then refreshes the session's last-touched time, which
        // SSOSessionsTimeoutVerifier compares against its idle limit.
        addPrincipal(new SSOSessionIdPrincipal(this.m_sessionId));
        // update session's last touched timestamp and sync
        this.m_ssoSessionService.touchSession(this.m_sessionId);
    }
    
    @Override
    protected void initialize() {
    	Options opts = getOptions();
    	
        this.m_httpClientFactory = opts.getAs("httpClientFactory", HTTPClientFactory.class);
        this.m_ssoSessionService = opts.getAs("ssoSessionService", SSOSessionService.class);
        this.m_subjectAttributeResolver = opts.getAs("subjectAttributeResolver", SubjectAttributeResolver.class);
        // A missing option defaults to the empty string, so a missing and an empty endpoint both
        // fail the check below, at initialization rather than at the first login.
        this.m_endpoint = opts.getAsString("endpoint", "");

        if (m_endpoint.isEmpty()) {
            throw new IllegalArgumentException(
                    "Login module has invalid configuration. Check the 'endpoint' property for a correct value.");
        }

    }

    @Override
    protected String getDescription() {
        return getClass().getName();
    }

}
