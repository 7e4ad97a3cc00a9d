/*
 * Tests DomainCookieBuilder on its own. It checks how the cookie domain follows the host name and
 * settings, that a built cookie is valid only for its secret and address, and how
 * findValidDomainCookie picks it out of incoming cookies. Setter calls change the shared builder
 * for the rest of the same test.
 */
package org.n52.security.service.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

class DomainCookieBuilderTest {
    private static final String HOST   = "aa.bb.cc.com";
    private static final byte[] SECRET = "session secret".getBytes(StandardCharsets.UTF_8);

    private final DomainCookieBuilder m_builder = new DomainCookieBuilder();

    /**
     * Id, secret and address are fixed so that only the host and the builder settings vary.
     */
    private String domainFor(String host) {
        return m_builder.build(host, "sid", SECRET, "127.0.0.1").getCookie().getDomain();
    }

    @Test
    void cookieDomainFollowsHostAndSettings() {
        // For "aa.bb.cc.com" the defaults give ".bb.cc.com". An IP address and the two-label host
        // "cc.com" give no domain at all.
        assertEquals(".bb.cc.com", domainFor(HOST));
        assertNull(domainFor("127.0.0.1"));
        assertNull(domainFor("cc.com"));

        m_builder.setCookieDomain(".cc.com");
        assertEquals(".cc.com", domainFor(HOST));

        // An empty domain setting with the highest-domain flag off still gives ".cc.com" for this
        // host, not the ".bb.cc.com" of the defaults.
        m_builder.setCookieDomain("");
        m_builder.setUseHighestDomainFromNonMatchingHost(false);
        assertEquals(".cc.com", domainFor(HOST));
    }

    @Test
    void cookieIsValidOnlyForItsSecretAndAddress() {
        DomainCookie bound = m_builder.build(HOST, "sid", SECRET, "127.0.0.1");
        assertEquals("sid", bound.getSessionId());
        assertTrue(bound.isValid(SECRET, "127.0.0.1"));
        assertFalse(bound.isValid("other secret".getBytes(StandardCharsets.UTF_8), "127.0.0.1"));
        assertFalse(bound.isValid(SECRET, "127.0.0.2"));

        // Without IP binding the address is ignored, even when it is empty.
        m_builder.setBindCookieToRemoteIP(false);
        DomainCookie unbound = m_builder.build(HOST, "sid", SECRET, "127.0.0.1");
        assertTrue(unbound.isValid(SECRET, "127.0.0.2"));
        assertTrue(unbound.isValid(SECRET, ""));
    }

    @Test
    void findsTheDomainCookieAmongIncomingCookies() {
        Cookie built = m_builder.build(HOST, "sid", SECRET, "127.0.0.1").getCookie();
        // The copy carries only name and value, as a client sends a cookie back. The unrelated
        // cookie before it must be skipped.
        Cookie[] incoming = { new Cookie("other", "x"), new Cookie(built.getName(), built.getValue()) };

        DomainCookie found = m_builder.findValidDomainCookie(HOST, incoming);
        assertEquals("sid", found.getSessionId());
        assertTrue(found.isValid(SECRET, "127.0.0.1"));

        assertNull(m_builder.findValidDomainCookie(HOST, null));
        // A null array gives null. A cookie with the right name whose value is a bare id rather
        // than a built value also gives null.
        assertNull(m_builder.findValidDomainCookie(HOST, new Cookie[] { new Cookie(built.getName(), "sid") }));
    }
}
