/*
 * Contract for creating a domain cookie from a host name, session id, session secret and remote
 * address, and for finding domain cookies for a host among a request's cookies, either any of them
 * or only valid ones.
 */
package org.n52.security.service.sso;

import javax.servlet.http.Cookie;

public interface CookieBuilder {

    public DomainCookie build(String serverHostname,
                              String sessionId,
                              byte[] sessionSecret,
                              String remoteAddress);

    public DomainCookie findValidDomainCookie(String serverHostname,
                                              Cookie[] incomingCookies);
    
    public Iterable<DomainCookie> findDomainCookies(String serverHostname, Cookie[] incomingCookies);
    
    public boolean containsValidDomainCookie(String serverHostname,
                                             Cookie[] incomingCookies);

}
