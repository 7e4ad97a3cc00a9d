package org.n52.security.service.sso;

import java.security.Principal;

/**
 * reptresents a sso session id principal.
 *
 */
public class SSOSessionIdPrincipal implements Principal {
    private String m_sessionId;

    /**
     * constructor.
     * 
     * @param sessionId the session id
     */
    public SSOSessionIdPrincipal(String sessionId) {
        // Empty ids are rejected as well as null.
        if ( (sessionId == null) || sessionId.isEmpty()) {
            throw new IllegalArgumentException("<sessionId> must not be null!");
        }
        this.m_sessionId = sessionId;
    }

    /* (non-Javadoc)
     * @see java.security.Principal#getName()
     */
    @Override
    public String getName() {
        return this.m_sessionId;
    }
}
