/*
 * Authenticates a servlet request by its domain cookie. It asks the CookieBuilder for a valid
 * cookie for the request's server name, then either redirects to the login URL or hands the cookie
 * and the client's IP address to the authentication service. The builder and the redirect URL are
 * fixed in the constructor and shared by every call. With no valid cookie and no redirect URL,
 * authentication yields null and the response is left untouched.
 */
package org.n52.security.service.sso;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationException;
import org.n52.security.authentication.AuthenticationFailedException;
import org.n52.security.authentication.AuthenticationService;
import org.n52.security.authentication.IP4AddressCredential;
import org.n52.security.authentication.callbacks.CredentialsCallbackHandler;
import org.n52.security.common.util.ServletUtils;
import org.n52.security.service.authentication.servlet.AuthenticationProcessor;
import org.n52.security.service.authentication.servlet.ServletRequestResponseContext;

/**
 * an authentication processor based on domain cookie credential authentication.
 */
public class DomainCookieAuthenticationProcessor implements AuthenticationProcessor {
    private CookieBuilder              m_domainCookieBuilder;
    private final String                   m_sessionLoginRedirect;

    /**
     * constructor.
     * 
     * @param cookieBuilder
     *            the cookie builder
     * @param sessionLoginRedirect
     *            The URL to which to redirect the request when no valid cookie could be found.
     */
    public DomainCookieAuthenticationProcessor(CookieBuilder cookieBuilder, String sessionLoginRedirect) {
        this.m_domainCookieBuilder = cookieBuilder;
        this.m_sessionLoginRedirect = sessionLoginRedirect;
    }

    @Override
    public AuthenticationContext authenticate(ServletRequestResponseContext requestResponseCtx,
                                              AuthenticationService authService) throws AuthenticationException {
        HttpServletRequest servletRequest = requestResponseCtx.getRequest();

        // Per the servlet API, getCookies returns null when the request carries no cookies, and
        // that null is passed to the builder as it is.
        DomainCookie cookie = m_domainCookieBuilder.findValidDomainCookie(servletRequest.getServerName(),
                                                                                     servletRequest.getCookies());
        
        if (cookie == null) {
            try {
                if (m_sessionLoginRedirect != null) {
                    // The current request location, including its query string, is passed URL-encoded
                    // as returnUrl so the login page can send the user back.
                    String redirectUrl = buildSessionInitRedirectUrl(servletRequest);
                    // An IOException from sendRedirect is wrapped below as
                    // AuthenticationFailedException, so callers see a single failure type.
                    requestResponseCtx.getResponse().sendRedirect(redirectUrl);
                    // Returning null after the redirect signals that no context was produced; the
                    // response already carries the redirect to the login page.
                    return null;
                } else {
                    return null;
                }
            } catch (IOException e) {
                throw new AuthenticationFailedException("Redirect to domain session initialization failed", e);
            }
        }

        DomainCookieCredential cookieCredential = new DomainCookieCredential(cookie);
        IP4AddressCredential ipCredential = new IP4AddressCredential(servletRequest.getRemoteAddr());

        CredentialsCallbackHandler callbackHandler = new CredentialsCallbackHandler();
        // Both credentials go into one handler, so a login module that asks for
        // DomainCookieCredential and IP4AddressCredential through callbacks, such as
        // DomainCookieLoginModule, finds them.
        callbackHandler.add(cookieCredential, ipCredential);

        return authService.login(callbackHandler);
    }

    private String buildSessionInitRedirectUrl(HttpServletRequest servletRequest) {
        return m_sessionLoginRedirect + "?returnUrl="
                + URLEncoder.encode(ServletUtils.getRequestLocationIncludingQueryParameter(servletRequest),
                                    StandardCharsets.UTF_8);
    }
}
