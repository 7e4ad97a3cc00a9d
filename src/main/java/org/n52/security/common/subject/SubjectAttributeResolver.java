/*
 * Contract for enriching a subject in place from an SSO session's subject identifier; it returns
 * nothing and declares no checked exceptions.
 */
package org.n52.security.common.subject;

import javax.security.auth.Subject;

/**
 * Adds the attributes of an identified subject, such as its principals, to a subject.
 */
public interface SubjectAttributeResolver {

    public void resolve(Subject subject, SubjectIdentifier subjectIdentifier);
}
