/*
 * Immutable wrapper around the string under which an SSO session records its subject.
 */
package org.n52.security.common.subject;

/**
 * Identifies the subject that an SSO session belongs to.
 */
public class SubjectIdentifier {
    private final String m_identifier;

    public SubjectIdentifier(String identifier) {
        this.m_identifier = identifier;
    }

    public String getIdentifier() {
        return m_identifier;
    }
}
