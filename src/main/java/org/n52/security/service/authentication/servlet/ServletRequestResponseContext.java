/*
 * Pairs a servlet request with its response, so that both travel together through authentication
 * processors in one holder whose references cannot be reassigned; the objects are stored as given.
 */
package org.n52.security.service.authentication.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet request with its response.
 */
public class ServletRequestResponseContext {
    private final HttpServletRequest  m_request;
    private final HttpServletResponse m_response;

    public ServletRequestResponseContext(HttpServletRequest request, HttpServletResponse response) {
        this.m_request = request;
        this.m_response = response;
    }

    public HttpServletRequest getRequest() {
        return m_request;
    }

    public HttpServletResponse getResponse() {
        return m_response;
    }
}
