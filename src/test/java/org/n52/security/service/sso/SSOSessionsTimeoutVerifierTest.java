/*
 * Tests SSOSessionsTimeoutVerifier, a Runnable that removes sessions left untouched for longer
 * than a limit from a session service. Each test sets the service and the limit and runs one pass
 * on a single-thread scheduler. It waits on the future, so the assertions see the finished pass.
 * The scheduler is shut down after each test.
 */
package org.n52.security.service.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SSOSessionsTimeoutVerifierTest {
    private final InMemorySSOSessionService  m_sessions  = new InMemorySSOSessionService();
    private final SSOSessionsTimeoutVerifier m_verifier  = new SSOSessionsTimeoutVerifier();
    private final ScheduledExecutorService   m_scheduler = Executors.newSingleThreadScheduledExecutor();

    @AfterEach
    void stopScheduler() {
        m_scheduler.shutdownNow();
    }

    private void runScheduledPass(long maxNonTouchedMillis) throws Exception {
        m_verifier.setSessionAdministrationService(m_sessions);
        m_verifier.setMaxNonTouchedSessionTimeInMilliseconds(maxNonTouchedMillis);
        // get blocks until the pass ends and rethrows any failure in it as an ExecutionException,
        // which fails the test.
        m_scheduler.schedule(m_verifier, 0, TimeUnit.MILLISECONDS).get();
    }

    @Test
    void removesOnlySessionsUntouchedForLongerThanTheLimit() throws Exception {
        String untouched = m_sessions.createSession("alice").getSessionId();
        String touched = m_sessions.createSession("bob").getSessionId();
        // After 300 ms both sessions are past the 100 ms limit. Touching bob's session resets its
        // time, so only alice's is removed.
        Thread.sleep(300);
        m_sessions.touchSession(touched);

        runScheduledPass(100);

        assertThrows(InvalidSessionIDException.class, () -> m_sessions.getSession(untouched));
        assertEquals("bob", m_sessions.getSession(touched).getSubjectIdentifier());
    }

    @ParameterizedTest
    @ValueSource(longs = { 0, Long.MAX_VALUE })
    void keepsEverySessionWithoutAReachableLimit(long maxNonTouchedMillis) throws Exception {
        String sessionId = m_sessions.createSession("alice").getSessionId();
        Thread.sleep(20);

        runScheduledPass(maxNonTouchedMillis);

        assertEquals("alice", m_sessions.getSession(sessionId).getSubjectIdentifier());
    }
}
