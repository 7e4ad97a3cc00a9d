/*
 * Keeps SSO sessions in a concurrent map keyed by session id, for as long as the process runs.
 * Sessions are immutable, so a touch replaces the entry with a copy that carries the current time,
 * while callers holding the older object still see its old time. Invalidation removes the entry,
 * after which getSession throws.
 */
package org.n52.security.service.sso;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds SSO sessions in memory. Safe for concurrent use, e.g. by logins while
 * {@link SSOSessionsTimeoutVerifier} runs.
 */
public class InMemorySSOSessionService implements SSOSessionAdministrationService {
    private final SecureRandom             m_random   = new SecureRandom();
    private final Map<String, SSOSession> m_sessions = new ConcurrentHashMap<String, SSOSession>();

    /**
     * @return a new session with a random id and secret, last touched now
     */
    public SSOSession createSession(String subjectIdentifier) {
        // 18 random bytes give a 24-character Base64url id without padding that fits in a cookie
        // value; the 32-byte secret keys the HMAC of the session's cookies.
        SSOSession session = new SSOSession(Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(18)),
                                            randomBytes(32), subjectIdentifier, new Date());
        m_sessions.put(session.getSessionId(), session);
        return session;
    }

    @Override
    public SSOSession getSession(String sessionId) throws InvalidSessionIDException {
        SSOSession session = m_sessions.get(sessionId);
        if (session == null) {
            throw new InvalidSessionIDException(sessionId);
        }
        return session;
    }

    @Override
    public void touchSession(String sessionId) {
        // computeIfPresent replaces the entry atomically and does nothing for an unknown id, so
        // touching an invalidated session does not bring it back.
        m_sessions.computeIfPresent(sessionId, (id, session) -> new SSOSession(id, session.getSessionSecret(),
                                                                               session.getSubjectIdentifier(),
                                                                               new Date()));
    }

    @Override
    public void invalidateSession(String sessionId) {
        m_sessions.remove(sessionId);
    }

    @Override
    public Iterator<String> getSessionIds() {
        // The key-set iterator of a ConcurrentHashMap does not throw
        // ConcurrentModificationException, so sessions may be added or removed while it is walked.
        return m_sessions.keySet().iterator();
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        m_random.nextBytes(bytes);
        return bytes;
    }
}
