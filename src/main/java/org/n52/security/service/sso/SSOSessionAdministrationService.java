package org.n52.security.service.sso;

import java.util.Iterator;

/**
 * An SSO session service that also lists its sessions.
 */
public interface SSOSessionAdministrationService extends SSOSessionService {

    public Iterator<String> getSessionIds();
}
