package org.n52.security.authentication;

/**
 * Marker for anything a login module may authenticate with.
 */
public interface Credential {
}
