/*
 * Mutable builder for one HTTP call: the factory creates it with a URL, get and basicAuth set the
 * method and the header and return the same object, and asString yields a StringCall that connects
 * when started. Each start opens a new connection with the settings of that moment, and the
 * builder is not synchronized.
 */
package org.n52.security.support.net.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * An HTTP request, set up step by step and sent with {@link StringCall#start()}.
 */
public class HTTPRequest {
    private final String m_url;
    private String       m_method = "GET";
    /**
     * While null, no Authorization header is sent.
     */
    private String       m_authorization;

    HTTPRequest(String url) {
        this.m_url = url;
    }

    public HTTPRequest get() {
        m_method = "GET";
        return this;
    }

    /**
     * Sends the credentials in a Basic Authorization header.
     */
    public HTTPRequest basicAuth(String username, char[] password) {
        // user:password is encoded as UTF-8 and then Base64, so user a with password b gives Basic
        // YTpi; the password passes through a String on the way.
        byte[] credentials = (username + ":" + new String(password)).getBytes(StandardCharsets.UTF_8);
        m_authorization = "Basic " + Base64.getEncoder().encodeToString(credentials);
        return this;
    }

    /**
     * @return the request, whose response body is read as UTF-8 text
     */
    public StringCall asString() {
        return new StringCall();
    }

    /**
     * A request whose response body is text.
     */
    public class StringCall {

        /**
         * Sends the request. A failed connection does not throw: it gives an error response.
         */
        public HTTPResponse<String> start() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
                connection.setRequestMethod(m_method);
                if (m_authorization != null) {
                    connection.setRequestProperty("Authorization", m_authorization);
                }
                // getResponseCode sends the request; a status of 400 or more becomes an error
                // response that holds an HTTPException and no body.
                HTTPCode status = HTTPCode.valueOf(connection.getResponseCode());
                if (status.getCode() >= 400) {
                    return new HTTPResponse<String>(status, null, new HTTPException(status));
                }
                // try-with-resources closes the stream after the whole body has been read into
                // memory.
                try (InputStream in = connection.getInputStream()) {
                    return new HTTPResponse<String>(status, new String(in.readAllBytes(), StandardCharsets.UTF_8),
                                                    null);
                }
            } catch (IOException e) {
                // Any IOException, including a malformed URL or a refused connection, gives a
                // response without a status, which isError reports as an error.
                return new HTTPResponse<String>(null, null, e);
            }
        }
    }
}
