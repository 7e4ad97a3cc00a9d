/*
 * Checked exception for an error status; the message shows the number, for example HTTP status 403
 * for FORBIDDEN, and the code object stays available.
 */
package org.n52.security.support.net.client;

/**
 * An HTTP error status.
 */
public class HTTPException extends Exception {
    private static final long serialVersionUID = 2905286458071829541L;

    private final HTTPCode    m_statusCode;

    public HTTPException(HTTPCode statusCode) {
        super("HTTP status " + statusCode.getCode());
        this.m_statusCode = statusCode;
    }

    public HTTPCode getStatusCode() {
        return m_statusCode;
    }
}
