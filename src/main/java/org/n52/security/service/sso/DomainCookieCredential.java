/*
 * Credential that carries a request's DomainCookie from DomainCookieAuthenticationProcessor to
 * login modules such as DomainCookieLoginModule.
 */
package org.n52.security.service.sso;

import org.n52.security.authentication.Credential;

public class DomainCookieCredential implements Credential {

    private final DomainCookie m_domainCookie;

    public DomainCookieCredential(DomainCookie domainCookie) {
        // Rejecting null here means m_domainCookie is never null afterwards, so the null branches
        // in hashCode and equals are never taken.
        if (domainCookie == null) {
            throw new IllegalArgumentException("<domainCookie> must not be null!");
        }
        this.m_domainCookie = domainCookie;
    }

    /**
     * @return the DomainCookie
     */
    public DomainCookie getDomainCookie() {
        return m_domainCookie;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_domainCookie == null) ? 0 : m_domainCookie.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass())
            return false;
        DomainCookieCredential other = (DomainCookieCredential) obj;
        if (m_domainCookie == null) {
            if (other.m_domainCookie != null)
                return false;
        } else if (!m_domainCookie.equals(other.m_domainCookie))
            return false;
        return true;
    }
}
