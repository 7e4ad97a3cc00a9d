/*
 * Tests the domain-cookie authentication processor end to end, with a mocked servlet request and
 * response. A cookie is built by the shared DomainCookieBuilder from a session in the in-memory
 * session service, and a JAAS service runs DomainCookieLoginModule against that same service. Each
 * test goes through authenticate, which builds a fresh processor from the factory with the shared
 * builder and a login redirect URL. The mocked response records whether a redirect was sent.
 */
package org.n52.security.service.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationException;
import org.n52.security.authentication.AuthenticationFailedException;
import org.n52.security.authentication.AuthenticationService;
import org.n52.security.authentication.JAASAuthenticationService;
import org.n52.security.service.authentication.servlet.ServletRequestResponseContext;

class DomainCookieAuthenticationProcessorTest {
    private static final String             LOGIN_URL  = "https://login.cc.com/sso";

    private final InMemorySSOSessionService m_sessions = new InMemorySSOSessionService();
    private final DomainCookieBuilder       m_builder  = new DomainCookieBuilder();
    private final HttpServletRequest        m_request  = mock(HttpServletRequest.class);
    private final HttpServletResponse       m_response = mock(HttpServletResponse.class);
    /**
     * The login module gets m_sessions in its options, so the sessions a test creates are the ones
     * the login can find.
     */
    private final AuthenticationService     m_authService = new JAASAuthenticationService("sso",
            LoginModulesTest.configuration(DomainCookieLoginModule.class, m_sessions, new HashMap<>()));

    @BeforeEach
    void request() {
        // The server name matches the host the cookies are built for. The remote address matches
        // the address they are bound to. URL and query make up the return URL of a redirect.
        when(m_request.getServerName()).thenReturn(LoginModulesTest.HOST);
        when(m_request.getRemoteAddr()).thenReturn("127.0.0.1");
        when(m_request.getRequestURL()).thenReturn(new StringBuffer("http://aa.bb.cc.com/service"));
        when(m_request.getQueryString()).thenReturn("a=b&c=d");
    }

    private AuthenticationContext authenticate(String loginUrl) throws AuthenticationException {
        DomainCookieAuthenticationProcessorFactory factory = new DomainCookieAuthenticationProcessorFactory();
        factory.setDomainCookieBuilder(m_builder);
        factory.setSessionLoginRedirect(loginUrl);
        return factory.getProcessor().authenticate(new ServletRequestResponseContext(m_request, m_response),
                                                   m_authService);
    }

    private void sendCookieOf(String sessionId, byte[] secret) {
        Cookie cookie = m_builder.build(LoginModulesTest.HOST, sessionId, secret, "127.0.0.1").getCookie();
        when(m_request.getCookies()).thenReturn(new Cookie[] { cookie });
    }

    @Test
    void requestWithTheSessionCookieIsAuthenticated() throws Exception {
        SSOSession session = m_sessions.createSession("alice");
        sendCookieOf(session.getSessionId(), session.getSessionSecret());

        AuthenticationContext context = authenticate(LOGIN_URL);

        assertEquals(session.getSessionId(), LoginModulesTest.sessionIdOf(context.getSubject()));
        // A valid cookie must not redirect or touch the response in any other way.
        verifyNoInteractions(m_response);
    }

    @Test
    void requestWithoutCookieIsRedirectedWhereALoginUrlIsSet() throws Exception {
        assertNull(authenticate(LOGIN_URL));
        verify(m_response).sendRedirect(LOGIN_URL + "?returnUrl=http%3A%2F%2Faa.bb.cc.com%2Fservice%3Fa%3Db%26c%3Dd");

        // With no login URL the result is still null, and no further call reaches the response
        // beyond the one redirect above.
        assertNull(authenticate(null));
        verifyNoMoreInteractions(m_response);
    }

    @Test
    void failedRedirectOrLoginIsAnAuthenticationFailure() throws Exception {
        // An IOException from sendRedirect must surface as an authentication failure rather than
        // escape as an IOException.
        doThrow(new IOException("connection reset")).when(m_response).sendRedirect(anyString());
        assertThrows(AuthenticationFailedException.class, () -> authenticate(LOGIN_URL));

        // The secret is real but the id "unknown" is not in the service, so the login module
        // rejects the cookie, and that rejection must also surface as
        // AuthenticationFailedException.
        sendCookieOf("unknown", m_sessions.createSession("alice").getSessionSecret());
        assertThrows(AuthenticationFailedException.class, () -> authenticate(LOGIN_URL));
    }
}
