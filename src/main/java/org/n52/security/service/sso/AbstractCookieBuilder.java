/*
 * Base for cookie builders: it holds the cookie name, the configured domain and the remote-address
 * binding, finishes outgoing cookies with a domain and a path, and finds SSO cookies among a
 * request's cookies by their name and a parseable value. Subclasses decide only the domain,
 * through buildCookieDomain. findValidDomainCookie takes the first result of findDomainCookies,
 * and containsValidDomainCookie tests that result for null.
 */
package org.n52.security.service.sso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

/**
 * The settings of a cookie builder and the search for domain cookies among incoming cookies.
 */
public abstract class AbstractCookieBuilder implements CookieBuilder {
    /**
     * An IPv4 literal, or an IPv6 literal with or without brackets.
     */
    private static final Pattern IP_ADDRESS             = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}|\\[?[0-9a-fA-F.]*:[0-9a-fA-F:.]*\\]?");

    /**
     * Incoming cookies count only when their name equals the current value exactly.
     */
    private String               m_cookieName           = "SSO_DOMAIN_COOKIE";
    private String               m_cookieDomain         = "";
    private boolean              m_bindCookieToRemoteIP = true;

    /**
     * @return the cookie domain for the host, or null for a host-only cookie
     */
    abstract String buildCookieDomain(String serverHostname);

    /**
     * Sets the cookie's domain for the host, where there is one, and its path to "/".
     */
    protected DomainCookie build(String serverHostname, Cookie cookie) {
        // A null domain leaves the cookie host-only, so it is sent back only to the issuing host.
        String domain = buildCookieDomain(serverHostname);
        if (domain != null) {
            cookie.setDomain(domain);
        }
        cookie.setPath("/");
        // The value is parsed back from the cookie, so the cookie must already hold a value in the
        // SecureCookieValue format.
        return new DomainCookie(cookie, SecureCookieValue.fromCookieValue(cookie.getValue()));
    }

    protected boolean serverNameIsIp(String serverHostname) {
        return IP_ADDRESS.matcher(serverHostname).matches();
    }

    @Override
    public Iterable<DomainCookie> findDomainCookies(String serverHostname, Cookie[] incomingCookies) {
        List<DomainCookie> domainCookies = new ArrayList<DomainCookie>();
        if (incomingCookies != null) {
            for (Cookie cookie : incomingCookies) {
                // Cookies with another name, or with a value that does not parse, are skipped; the
                // signature is not checked here, because that needs the session secret, given to
                // DomainCookie.isValid.
                SecureCookieValue value = cookie.getName().equals(getCookieName())
                        ? SecureCookieValue.fromCookieValue(cookie.getValue()) : null;
                if (value != null) {
                    domainCookies.add(new DomainCookie(cookie, value));
                }
            }
        }
        return domainCookies;
    }

    @Override
    public DomainCookie findValidDomainCookie(String serverHostname, Cookie[] incomingCookies) {
        Iterator<DomainCookie> domainCookies = findDomainCookies(serverHostname, incomingCookies).iterator();
        // The first cookie in request order, or null when no cookie has the name and format.
        return domainCookies.hasNext() ? domainCookies.next() : null;
    }

    @Override
    public boolean containsValidDomainCookie(String serverHostname, Cookie[] incomingCookies) {
        return findValidDomainCookie(serverHostname, incomingCookies) != null;
    }

    public String getCookieName() {
        return m_cookieName;
    }

    public void setCookieName(String cookieName) {
        this.m_cookieName = cookieName;
    }

    /**
     * @return the configured cookie domain, "" when there is none
     */
    public String getCookieDomain() {
        return m_cookieDomain;
    }

    public void setCookieDomain(String cookieDomain) {
        // A null domain is stored as empty, so the getter never returns null.
        this.m_cookieDomain = cookieDomain == null ? "" : cookieDomain;
    }

    /**
     * @return true (the default) when a cookie is valid only for the remote address that it was
     *         issued to
     */
    public boolean isBindCookieToRemoteIP() {
        return m_bindCookieToRemoteIP;
    }

    public void setBindCookieToRemoteIP(boolean bindCookieToRemoteIP) {
        this.m_bindCookieToRemoteIP = bindCookieToRemoteIP;
    }
}
