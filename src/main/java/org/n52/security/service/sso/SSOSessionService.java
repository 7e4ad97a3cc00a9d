package org.n52.security.service.sso;

/**
 * Looks up, touches and invalidates SSO sessions.
 */
public interface SSOSessionService {

    public SSOSession getSession(String sessionId) throws InvalidSessionIDException;

    /**
     * Sets the session's last touched time to now.
     */
    public void touchSession(String sessionId);

    public void invalidateSession(String sessionId);
}
