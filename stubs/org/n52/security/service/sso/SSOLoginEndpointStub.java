package org.n52.security.service.sso;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the remote SSO login endpoint (a sign-in service), for tests only. It listens on
 * loopback, on a port that the system picks, and checks the Basic credentials of a request
 * against the users it is given: wrong ones are answered with 403, right ones with the id of a new
 * session of the user in the session service.
 */
public class SSOLoginEndpointStub implements AutoCloseable {
    private final HttpServer                m_server;
    private final InMemorySSOSessionService m_sessionService;
    private final Map<String, String>       m_passwords;

    public SSOLoginEndpointStub(InMemorySSOSessionService sessionService, Map<String, String> passwords)
            throws IOException {
        this.m_sessionService = sessionService;
        this.m_passwords = passwords;
        this.m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/login", this::login);
        m_server.start();
    }

    public String getEndpoint() {
        InetSocketAddress address = m_server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/login";
    }

    private void login(HttpExchange exchange) throws IOException {
        String user = authenticatedUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            exchange.sendResponseHeaders(403, -1);
        } else {
            byte[] body = m_sessionService.createSession(user).getSessionId().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private String authenticatedUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                                          StandardCharsets.UTF_8).split(":", 2);
        boolean known = credentials.length == 2 && credentials[1].equals(m_passwords.get(credentials[0]));
        return known ? credentials[0] : null;
    }

    @Override
    public void close() {
        m_server.stop(0);
    }
}
