/*
 * Credential that carries a request's remote address as a plain string, for login modules that ask
 * for it through a credential callback.
 */
package org.n52.security.authentication;

/**
 * The remote address of a request. The address is taken as given, so it may also be an IPv6
 * address.
 */
public class IP4AddressCredential implements Credential {
    private final String m_ipAddress;

    public IP4AddressCredential(String ipAddress) {
        this.m_ipAddress = ipAddress;
    }

    public String getIPAddress() {
        return m_ipAddress;
    }
}
