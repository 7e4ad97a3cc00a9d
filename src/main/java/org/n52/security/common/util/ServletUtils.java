/*
 * Static helper that rebuilds a request's full location, including its query string.
 */
package org.n52.security.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for servlet requests.
 */
public final class ServletUtils {

    private ServletUtils() {
    }

    /**
     * @return the request URL, followed by "?" and the query string where there is one
     */
    public static String getRequestLocationIncludingQueryParameter(HttpServletRequest request) {
        String query = request.getQueryString();
        // For a request to /app with query a=1 the result ends in /app?a=1; when there is no
        // query, no question mark is appended.
        return request.getRequestURL() + (query == null ? "" : "?" + query);
    }
}
