/*
 * Supplies an authentication processor on demand.
 */
package org.n52.security.service.authentication.servlet;

/**
 * Creates authentication processors.
 */
public interface AuthenticationProcessorFactory {

    public AuthenticationProcessor getProcessor();
}
