/*
 * Entry point for building requests; each call returns a new request that defaults to GET with no
 * authorization.
 */
package org.n52.security.support.net.client;

/**
 * Creates HTTP requests.
 */
public class HTTPClientFactory {

    /**
     * @return a request to the URL, to be given its method next
     */
    public HTTPRequest create(String url) {
        return new HTTPRequest(url);
    }
}
