/*
 * Cleanup task that invalidates SSO sessions left untouched for longer than a configured maximum.
 * run delegates to verifySessions, which returns at once when the maximum is 0 (the default,
 * meaning sessions never expire). Otherwise it walks every session id from the administration
 * service, fetches each session and invalidates it when its idle time exceeds the limit. The
 * administration service must be set before a run with a non-zero maximum.
 */
package org.n52.security.service.sso;

import org.n52.security.common.collections.CollectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOSessionsTimeoutVerifier implements Runnable{

    private static final Logger LOG = LoggerFactory.getLogger(SSOSessionsTimeoutVerifier.class);

    private SSOSessionAdministrationService m_sessionAdministrationService;
    // default 0 for lifetime forever
    private long                                  m_maxNonTouchedSessionTimeInMilliseconds = 0;



    @Override
    public void run() {
        try {
            verifySessions();
        } catch (Exception e) {
            // Any exception is logged here instead of being thrown out of run.
            LOG.warn("Unexpected exception during sso session cleanup." +e,e);
        }
    }

    public void verifySessions() {
        if (isSessionsLifeForever()) {
            // this cache and any timeout tests are switched off - every session lives forever
            return;
        }
        checkEachSessionForOutOfTouchRange(getMaxNonTouchedSessionTimeInMilliseconds());
    }

    private void checkEachSessionForOutOfTouchRange(long maxNonTouchedSessionTimeInMilliseconds) {
        SSOSessionAdministrationService adminService = getSessionAdministrationService();
        // Each session is fetched by id. One invalidated between listing and fetching throws
        // InvalidSessionIDException, which is logged, and the loop goes on with the next id.
        for (String sessionid : CollectionUtil.asIterable(adminService.getSessionIds())) {
            try {
                SSOSession session = adminService.getSession(sessionid);
                if (isTimedOut(session, maxNonTouchedSessionTimeInMilliseconds)) {
                    adminService.invalidateSession(sessionid);
                }
            } catch (InvalidSessionIDException e) {
                LOG.debug("Session <" + sessionid + "> was already invalidated!" +e);
            }
        }
    }
    
    private boolean isTimedOut(SSOSession session, long maxNonTouchedSessionTimeInMilliseconds) {
        long now = System.currentTimeMillis();
        long lastTouched = session.getLastTouched().getTime();
        long untouchedTime = now - lastTouched;
        // The comparison is strict: with a maximum of 60000, a session idle for 60000 ms is kept
        // and one idle for 60001 ms is invalidated.
        return untouchedTime > maxNonTouchedSessionTimeInMilliseconds;
    }
    
    
    private boolean isSessionsLifeForever() {
        return getMaxNonTouchedSessionTimeInMilliseconds() == 0;
    }


    /**
     * @return the sessionAdministrationService
     */
    public SSOSessionAdministrationService getSessionAdministrationService() {
        return m_sessionAdministrationService;
    }
    /**
     * @param sessionAdministrationService the sessionAdministrationService to set
     */
    public void setSessionAdministrationService(SSOSessionAdministrationService sessionAdministrationService) {
        this.m_sessionAdministrationService = sessionAdministrationService;
    }
    /**
     * @return the maxNonTouchedSessionTimeInMilliseconds
     */
    public long getMaxNonTouchedSessionTimeInMilliseconds() {
        return m_maxNonTouchedSessionTimeInMilliseconds;
    }
    /**
     * @param maxNonTouchedSessionTimeInMilliseconds the maxNonTouchedSessionTimeInMilliseconds to set
     * 
     * The value will be limited to milliseconds in range 0 .. Long#MAX_VALUE
     */
    public void setMaxNonTouchedSessionTimeInMilliseconds(long maxNonTouchedSessionTimeInMilliseconds) {
        // Negative values are clamped, so -5 becomes 0, which switches expiry off rather than
        // expiring every session.
        this.m_maxNonTouchedSessionTimeInMilliseconds = Math.max(0, maxNonTouchedSessionTimeInMilliseconds);
    }
    
}
