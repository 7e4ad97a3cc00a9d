/*
 * Caches one instance per status number in a concurrent map and creates it on the first request.
 */
package org.n52.security.support.net.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP status code. There is one instance per code, so codes compare with ==.
 */
public final class HTTPCode {
    /**
     * Declared before FORBIDDEN, because static initializers run in order and valueOf needs the
     * map to exist.
     */
    private static final Map<Integer, HTTPCode> CODES     = new ConcurrentHashMap<Integer, HTTPCode>();

    public static final HTTPCode                FORBIDDEN = valueOf(403);

    private final int                           m_code;

    private HTTPCode(int code) {
        this.m_code = code;
    }

    public static HTTPCode valueOf(int code) {
        // computeIfAbsent keeps concurrent first calls for the same number from creating two
        // instances.
        return CODES.computeIfAbsent(code, HTTPCode::new);
    }

    public int getCode() {
        return m_code;
    }
}
