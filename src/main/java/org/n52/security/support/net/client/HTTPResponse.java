/*
 * Result holder for HTTPRequest calls, so callers test isError instead of catching exceptions. It
 * comes in three shapes: a status with content, an error status with an HTTPException, or no
 * status with the IO error.
 */
package org.n52.security.support.net.client;

/**
 * The answer to an HTTP request, or the error that kept it from being answered.
 */
public class HTTPResponse<T> {
    private final HTTPCode  m_status;
    private final T         m_content;
    private final Exception m_error;

    public HTTPResponse(HTTPCode status, T content, Exception error) {
        this.m_status = status;
        this.m_content = content;
        this.m_error = error;
    }

    /**
     * @return true for a status of 400 or more, or when there was no answer
     */
    public boolean isError() {
        // A missing status counts as an error; 403 and 500 are errors, while 200 and 302 are not.
        return m_status == null || m_status.getCode() >= 400;
    }

    /**
     * @return the status, or null when there was no answer
     */
    public HTTPCode getStatus() {
        return m_status;
    }

    /**
     * @return an {@link HTTPException} for an error status, the connection's error when there was
     *         no answer, else null
     */
    public Exception getError() {
        return m_error;
    }

    public T getContent() {
        return m_content;
    }
}
