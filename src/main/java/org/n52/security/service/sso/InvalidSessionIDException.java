/*
 * Checked exception that names the rejected session id both in its message and in a field, so a
 * handler can act on the id.
 */
package org.n52.security.service.sso;

/**
 * Thrown when a session id is unknown (no cause) or could not be looked up (with the cause).
 */
public class InvalidSessionIDException extends Exception {
    private static final long serialVersionUID = -2170356357612905127L;

    private final String      m_sessionID;

    /**
     * The message wraps the id in angle brackets, for example <abc> for the id abc.
     */
    public InvalidSessionIDException(String sessionID) {
        super("Invalid SSO session id <" + sessionID + ">");
        this.m_sessionID = sessionID;
    }

    public InvalidSessionIDException(String sessionID, Throwable cause) {
        super("Invalid SSO session id <" + sessionID + ">", cause);
        this.m_sessionID = sessionID;
    }

    public String getSessionID() {
        return m_sessionID;
    }
}
