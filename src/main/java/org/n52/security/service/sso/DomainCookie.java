/*
 * Binds a servlet cookie to its parsed SSO value, so callers can read the session id and check the
 * signature without parsing again. Equality and hashing use only the cookie's name, value and
 * domain, ignoring path and the other attributes, and the two methods agree.
 */
package org.n52.security.service.sso;

import java.util.Objects;

import javax.servlet.http.Cookie;

/**
 * A cookie whose value is a {@link SecureCookieValue}.
 */
public class DomainCookie {
    private final Cookie            m_cookie;
    private final SecureCookieValue m_value;

    public DomainCookie(Cookie cookie, SecureCookieValue value) {
        this.m_cookie = cookie;
        this.m_value = value;
    }

    /**
     * @return the cookie, to be added to a response
     */
    public Cookie getCookie() {
        return m_cookie;
    }

    public String getSessionId() {
        return m_value.getSessionId();
    }

    /**
     * @see SecureCookieValue#isValid(byte[], String)
     */
    public boolean isValid(byte[] sessionSecret, String remoteAddress) {
        // Fails when the digest does not match the secret, or when the value is bound to an
        // address other than the given one.
        return m_value.isValid(sessionSecret, remoteAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_cookie.getName(), m_cookie.getValue(), m_cookie.getDomain());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Cookie other = ((DomainCookie) obj).m_cookie;
        return Objects.equals(m_cookie.getName(), other.getName())
                && Objects.equals(m_cookie.getValue(), other.getValue())
                && Objects.equals(m_cookie.getDomain(), other.getDomain());
    }
}
