/*
 * Immutable record of one SSO session: its id, the secret that signs its cookies, the owning
 * subject's identifier and the time it was last touched; changing the time means creating a new
 * instance.
 */
package org.n52.security.service.sso;

import java.util.Date;

/**
 * A single sign-on session of a subject.
 */
public class SSOSession {
    private final String m_sessionId;
    /**
     * Stored and returned as the same array, so callers must not modify it.
     */
    private final byte[] m_sessionSecret;
    private final String m_subjectIdentifier;
    private final Date   m_lastTouched;

    public SSOSession(String sessionId, byte[] sessionSecret, String subjectIdentifier, Date lastTouched) {
        this.m_sessionId = sessionId;
        this.m_sessionSecret = sessionSecret;
        this.m_subjectIdentifier = subjectIdentifier;
        this.m_lastTouched = lastTouched;
    }

    public String getSessionId() {
        return m_sessionId;
    }

    /**
     * @return the secret that the session's domain cookies are signed with
     */
    public byte[] getSessionSecret() {
        return m_sessionSecret;
    }

    public String getSubjectIdentifier() {
        return m_subjectIdentifier;
    }

    public Date getLastTouched() {
        return m_lastTouched;
    }
}
