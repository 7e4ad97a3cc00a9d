package org.n52.security.service.sso;

import org.n52.security.service.authentication.servlet.AuthenticationProcessor;
import org.n52.security.service.authentication.servlet.AuthenticationProcessorFactory;

/**
 * an authentication processor factory for domain cookie processors.
 */
public class DomainCookieAuthenticationProcessorFactory implements AuthenticationProcessorFactory {
    /**
     * Must be set before processors are used, because authenticate() calls it on every request.
     */
    private CookieBuilder              m_domainCookieBuilder;
    private String                         m_sessionLoginRedirect;

    /**
     * Builds a new processor from the current setter values on each call. Later setter calls
     * affect only processors created afterwards.
     */
    @Override
    public AuthenticationProcessor getProcessor() {
        return new DomainCookieAuthenticationProcessor(m_domainCookieBuilder,
                                                                            m_sessionLoginRedirect);
    }
    
    /**
     * @return the domain cookie builder
     */
    public CookieBuilder getDomainCookieBuilder() {
        return m_domainCookieBuilder;
    }

    /**
     * @param domainCookieBuilder the domain cookie builder to set
     */
    public void setDomainCookieBuilder(CookieBuilder domainCookieBuilder) {
        this.m_domainCookieBuilder = domainCookieBuilder;
    }

    /**
     * @return The login URL.
     */
    public String getSessionLoginRedirect() {
        return m_sessionLoginRedirect;
    }

    /**
     * @param sessionLoginRedirect
     *        The login URL. May be absolute or relative to the URL of the current request.
     */
    public void setSessionLoginRedirect(String sessionLoginRedirect) {
        // A null value turns off the redirect when no valid cookie is found.
        this.m_sessionLoginRedirect = sessionLoginRedirect;
    }

}
