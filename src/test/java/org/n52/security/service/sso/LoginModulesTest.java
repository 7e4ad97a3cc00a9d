/*
 * Drives the two JAAS login modules through LoginContext. DomainCookieLoginModule takes a cookie
 * credential plus the caller's IPv4 address. SSOSessionIdLoginModule sends a user name and
 * password to a remote endpoint and receives a session id. Both get their options from
 * configuration, which adds the shared session service and a resolver. The resolver adds a "CN="
 * X500 principal, which shows it was called with the session's subject identifier. The static
 * members are also used by DomainCookieAuthenticationProcessorTest.
 */
package org.n52.security.service.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;
import org.n52.security.authentication.IP4AddressCredential;
import org.n52.security.authentication.callbacks.CredentialsCallbackHandler;
import org.n52.security.common.subject.SubjectAttributeResolver;
import org.n52.security.support.net.client.HTTPClientFactory;

class LoginModulesTest {
    static final String                     HOST     = "aa.bb.cc.com";
    /**
     * For a session of "alice" the resolver adds the principal "CN=alice" to the subject being
     * logged in.
     */
    static final SubjectAttributeResolver   RESOLVER = (subject, id) -> subject.getPrincipals()
            .add(new X500Principal("CN=" + id.getIdentifier()));

    private final InMemorySSOSessionService m_sessions = new InMemorySSOSessionService();
    private final DomainCookieBuilder       m_builder  = new DomainCookieBuilder();

    /**
     * A JAAS configuration that names the module with the session service, the resolver and the
     * given options.
     */
    static Configuration configuration(Class<?> loginModule, SSOSessionService sessions, Map<String, Object> options) {
        // Writes into the caller's map, so each call is given a new map.
        options.put("ssoSessionService", sessions);
        options.put("subjectAttributeResolver", RESOLVER);
        AppConfigurationEntry entry = new AppConfigurationEntry(loginModule.getName(), LoginModuleControlFlag.REQUIRED,
                                                                options);
        // The name passed to LoginContext is ignored and the single entry is always returned.
        // REQUIRED makes a failure of the module fail the whole login.
        return new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] { entry };
            }
        };
    }

    static String sessionIdOf(Subject subject) {
        // Takes the first SSOSessionIdPrincipal. It throws NoSuchElementException when there is
        // none, so it is only used after a successful login.
        return subject.getPrincipals(SSOSessionIdPrincipal.class).iterator().next().getName();
    }

    private LoginContext cookieLogin(DomainCookie cookie, String remoteAddress) throws LoginException {
        CredentialsCallbackHandler handler = new CredentialsCallbackHandler();
        // The address given here is the one the login comes from. It is compared with the address
        // the cookie was built for.
        handler.add(new DomainCookieCredential(cookie), new IP4AddressCredential(remoteAddress));
        return new LoginContext("sso", new Subject(), handler,
                                configuration(DomainCookieLoginModule.class, m_sessions, new HashMap<>()));
    }

    private LoginContext passwordLogin(String endpoint, String user, String password) throws LoginException {
        Map<String, Object> options = new HashMap<>();
        options.put("httpClientFactory", new HTTPClientFactory());
        // A null endpoint leaves the option out entirely, which the last test relies on.
        if (endpoint != null) {
            options.put("endpoint", endpoint);
        }
        // The handler casts by position: it takes the first callback as the name and the second as
        // the password, so any other order would throw ClassCastException.
        CallbackHandler handler = callbacks -> {
            ((NameCallback) callbacks[0]).setName(user);
            ((PasswordCallback) callbacks[1]).setPassword(password.toCharArray());
        };
        return new LoginContext("sso", new Subject(), handler,
                                configuration(SSOSessionIdLoginModule.class, m_sessions, options));
    }

    @Test
    void domainCookieLogsInAndLogoutInvalidatesTheSession() throws Exception {
        SSOSession session = m_sessions.createSession("alice");
        Date created = session.getLastTouched();
        DomainCookie cookie = m_builder.build(HOST, session.getSessionId(), session.getSessionSecret(), "127.0.0.1");
        // The pause makes the touch during login land on a later millisecond, so that
        // after(created) can hold.
        Thread.sleep(10);

        LoginContext login = cookieLogin(cookie, "127.0.0.1");
        login.login();

        Subject subject = login.getSubject();
        assertEquals(session.getSessionId(), sessionIdOf(subject));
        assertTrue(subject.getPublicCredentials().contains(new DomainCookieCredential(cookie)));
        assertTrue(subject.getPrincipals().contains(new X500Principal("CN=alice")));
        // A successful cookie login touches the session in the service.
        assertTrue(m_sessions.getSession(session.getSessionId()).getLastTouched().after(created));

        // Logout removes the session-id principal and invalidates the session in the service.
        login.logout();
        assertTrue(subject.getPrincipals(SSOSessionIdPrincipal.class).isEmpty());
        assertThrows(InvalidSessionIDException.class, () -> m_sessions.getSession(session.getSessionId()));
    }

    @Test
    void domainCookieOfAnotherAddressSessionOrSecretFails() {
        SSOSession session = m_sessions.createSession("alice");
        String id = session.getSessionId();
        byte[] secret = session.getSessionSecret();
        byte[] otherSecret = m_sessions.createSession("bob").getSessionSecret();

        // Each case changes exactly one input of a valid login: the address, the session id, or
        // the secret, which here is a real secret of another session.
        assertThrows(FailedLoginException.class,
                     () -> cookieLogin(m_builder.build(HOST, id, secret, "127.0.0.1"), "127.0.0.2").login());
        assertThrows(FailedLoginException.class,
                     () -> cookieLogin(m_builder.build(HOST, "unknown", secret, "127.0.0.1"), "127.0.0.1").login());
        assertThrows(FailedLoginException.class,
                     () -> cookieLogin(m_builder.build(HOST, id, otherSecret, "127.0.0.1"), "127.0.0.1").login());
    }

    @Test
    void passwordLoginAtTheEndpointGivesTheSessionOfTheUser() throws Exception {
        // The stub creates sessions in m_sessions, so the returned id can be looked up there. The
        // stub answers a wrong password with 403, which the module reports as "Wrong credentials".
        // Closing the stub stops its server.
        try (SSOLoginEndpointStub endpoint = new SSOLoginEndpointStub(m_sessions, Map.of("alice", "secret"))) {
            LoginContext login = passwordLogin(endpoint.getEndpoint(), "alice", "secret");
            login.login();
            String id = sessionIdOf(login.getSubject());
            assertEquals("alice", m_sessions.getSession(id).getSubjectIdentifier());
            assertTrue(login.getSubject().getPrincipals().contains(new X500Principal("CN=alice")));

            FailedLoginException wrong = assertThrows(FailedLoginException.class,
                                                      () -> passwordLogin(endpoint.getEndpoint(), "alice", "wrong").login());
            assertEquals("Wrong credentials", wrong.getMessage());
        }
    }

    @Test
    void passwordLoginFailsWithoutAReachableOrConfiguredEndpoint() throws Exception {
        int port;
        // Binding to port 0 takes a free port, and closing the socket frees it again. Nothing is
        // expected to listen there, so the connection should fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String unreachable = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/login";
        FailedLoginException failed = assertThrows(FailedLoginException.class,
                                                   () -> passwordLogin(unreachable, "alice", "secret").login());
        assertTrue(failed.getMessage().startsWith("Remote service connection failed: "), failed.getMessage());

        // Without the endpoint option the login fails with a message naming 'endpoint'. Only the
        // general LoginException type is asserted.
        LoginException unconfigured = assertThrows(LoginException.class,
                                                   () -> passwordLogin(null, "alice", "secret").login());
        assertTrue(unconfigured.getMessage().contains("'endpoint'"));
    }
}
