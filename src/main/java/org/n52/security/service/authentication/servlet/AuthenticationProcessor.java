/*
 * Strategy for authenticating one servlet request against a given service; it receives the
 * response as well as the request, and it returns the login's context or throws.
 */
package org.n52.security.service.authentication.servlet;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationException;
import org.n52.security.authentication.AuthenticationService;

/**
 * Authenticates a servlet request with an authentication service.
 */
public interface AuthenticationProcessor {

    public AuthenticationContext authenticate(ServletRequestResponseContext requestResponseCtx,
                                              AuthenticationService authService) throws AuthenticationException;
}
