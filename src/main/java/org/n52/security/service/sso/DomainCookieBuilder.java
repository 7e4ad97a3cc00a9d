package org.n52.security.service.sso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds domain cookies and calculates the cookie domain for a given server host name.
 */
public class DomainCookieBuilder extends AbstractCookieBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(DomainCookieBuilder.class);

    /**
     * Both flags default to true: non-matching hosts get a calculated domain, using the variant
     * with the most labels.
     */
    private boolean                 m_supportNonMatchingHosts              = true;
    private boolean                 m_useHighestDomainFromNonMatchingHost  = true;

    /**
     * Examples for "aa.bb.cc.com": HIGHEST gives ".bb.cc.com" (drops only the first label), LOWEST
     * gives ".cc.com" (keeps the last two labels). Both need at least three labels, so "cc.com"
     * matches neither and the cookie stays host-only.
     */
    private static final Pattern    HIGHEST_DOMAIN_MATCH;
    private static final Pattern    LOWEST_DOMAIN_MATCH;

    static {
        // @formatter:off

        final String domainLabel_ = "[\\w%-]+";
        final String dot_ = "\\.";
        final String domainName_ = dot_ + domainLabel_;
        // \w%-(.\w%-)(.\w%-)+
        HIGHEST_DOMAIN_MATCH = Pattern.compile(domainLabel_ + "(" + domainName_ + "(?:" + domainName_ + ")+)");
        final String minDomain = "(" + domainName_ + domainName_ + ")";
        // The optional dot lets the leading labels absorb everything except the final two
        // dot-prefixed labels captured by minDomain.
        final String startDomainLabels = "(?:" + dot_ + "?" + domainLabel_ + ")+";
        // (.\w%-)+(.\w%-)(.\w%-)
        LOWEST_DOMAIN_MATCH = Pattern.compile(startDomainLabels + minDomain);
        // @formatter:on
    }

    /*
     * the remote address part of the cookie value is '*' if the cookie is not bound to the remote IP
     */
    @Override
    public DomainCookie build(String serverHostname, String sessionId, byte[] sessionSecret, String remoteAddress) {
        // With IP binding off, "*" replaces the address in the cookie value.
        remoteAddress = buildRemoteAddressValuePart(remoteAddress);

        // A digest keyed with the session secret goes into the cookie value so DomainCookie.isValid
        // can later check it against the session's secret.
        SecureCookieValue value = SecureCookieValue.createWithSecret(remoteAddress, sessionId, sessionSecret);
        Cookie cookie = new Cookie(getCookieName(), value.getCookieValue());

        return build(serverHostname, cookie);
    }
    
    @Override
    String buildCookieDomain(String serverHostname) {
        // The configured domain is used only when it is non-empty and the host name ends with it.
        // For example, host "aa.bb.cc.com" with domain ".cc.com" gives ".cc.com".
        if (!getCookieDomain().isEmpty() && serverHostname.endsWith(getCookieDomain())) {
            return getCookieDomain();
        } else {

            /*
             * The 'Domain' attribute of the Set-Cookie header enables you to allow other hostnames
             * within the same top-level domain space to read the cookies. If your application's
             * hostname is aa.bb.cc.com and you set cookie.setDomain(".cc.com"), your cookies may
             * still be seen by the aa.bb.cc.com server, but also by the dd.bb.cc.com server. (The
             * default, in this case, would be .aa.bb.cc.com, which would allow only other servers
             * with aa.bb.cc.com as the tail of their hostname to read the cookie). In fact, even if
             * the target server's hostname is aa.bb.cc.com, you'll still have to set cookie.setDomain(
             * ".bb.cc.com") in order to allow aa-application and aa-application2 running on
             * aa.bb.cc.com:8080/aa-application and :8080/aa-application2 to see the same cookies.
             * 
             * RFC 2109 says that the domain must 'domain match' the hostname. You can't set the
             * attribute to some other domain without the browser rejecting the cookie entirely. So
             * you can't set it to .dd.cc.com and get it sent to aa.bb.cc.com
             */
            if (isSupportNonMatchingHosts() && !serverNameIsIp(serverHostname)) {
                // server name doesn't match - use highest or lowest domain
                final Matcher domainMatcher = isUseHighestDomainFromNonMatchingHost()
                        ? HIGHEST_DOMAIN_MATCH.matcher(serverHostname) : LOWEST_DOMAIN_MATCH
                                .matcher(serverHostname);

                // matches() must cover the whole host name, so a host with too few labels falls
                // through to the host-only case.
                if (domainMatcher.matches()) {
                    // Group 1 starts with a dot, e.g. ".bb.cc.com".
                    final String domain = domainMatcher.group(1);
                    if (LOG.isInfoEnabled()) {
                        LOG.info("hostname '{}' doesn't belong to domain '{}' cookie is bound to calculated domain {}",
                                 new Object[] { serverHostname, getCookieDomain(), domain });
                    }
                    return domain;
                }
            }

            LOG.info("hostname '{}' doesn't belong to domain '{}' cookie is directly bound to host",
                     serverHostname, getCookieDomain());

            // Null means no Domain attribute is set, so the browser keeps the cookie for this
            // exact host only. IP-literal host names always end up here.
            return null;
        }
    }

    private String buildRemoteAddressValuePart(String remoteAddress) {
        return isBindCookieToRemoteIP() ? remoteAddress : "*";
    }

    /**
     * If set to <code>true</code> the cookie will be set to a more or less fully qualified domain preferred by
     * {@link HttpServletRequest#getServerName()} even if the servername doesn't match the cookies
     * {@link #getCookieDomain()}.
     * 
     * <p />
     * <p>
     * <b>Note</b>: If the server name is already a IP address like 127.0.0.1 or [FE80:0:0:0:202:B3FF:FE1E:8329]
     * the cookie will alwys fall back to host only access.
     * </p>
     * 
     * <p>
     * The default value for this option is '<code>true</code>'
     * </p>
     * 
     * @return <code>true</code> if the cookie should support a more permissive way to calculate the appropiate
     *         cookie domain.
     */
    public boolean isSupportNonMatchingHosts() {
        return m_supportNonMatchingHosts;
    }

    /**
     * @param supportNonMatchingHosts
     *            the supportNonMatchingHosts to set
     * 
     * @see #isSupportNonMatchingHosts()
     */
    public void setSupportNonMatchingHosts(boolean supportNonMatchingHosts) {
        this.m_supportNonMatchingHosts = supportNonMatchingHosts;
    }

    /**
     * @return <code>true</code> if highest domain (more or less top level domain) should be used to calculate
     *         a more or less acceptable domain setting for the cookie.
     * 
     * @see #isSupportNonMatchingHosts()
     */
    public boolean isUseHighestDomainFromNonMatchingHost() {
        return m_useHighestDomainFromNonMatchingHost;
    }

    /**
     * @param useHighestDomainFromNonMatchingHost
     *            the useHighestDomainFromNonMatchingHost to set
     * 
     * @see #isUseHighestDomainFromNonMatchingHost()
     * @see #isSupportNonMatchingHosts()
     */
    public void setUseHighestDomainFromNonMatchingHost(boolean useHighestDomainFromNonMatchingHost) {
        this.m_useHighestDomainFromNonMatchingHost = useHighestDomainFromNonMatchingHost;
    }
}
