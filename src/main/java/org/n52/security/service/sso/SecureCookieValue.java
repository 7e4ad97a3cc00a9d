/*
 * Creates and checks the signed SSO cookie value. createWithSecret signs a new value for issuing,
 * while fromCookieValue only parses an incoming string, so its result must pass isValid with the
 * session secret before the session id is relied on. Both sides compute the digest over the same
 * encoded payload text, so payload is the single place that defines it.
 */
package org.n52.security.service.sso;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The value of a domain cookie: the remote address that it is bound to ('*' for any), the session
 * id and an HMAC-SHA256 digest over both, keyed with the session secret. The parts are Base64url
 * encoded and joined by '.', so the value holds only characters that a cookie value may hold.
 */
public class SecureCookieValue {
    /**
     * isValid accepts this binding for any remote address.
     */
    private static final String         ANY_ADDRESS = "*";
    private static final String         SEPARATOR   = ".";
    private static final String         ALGORITHM   = "HmacSHA256";
    private static final Base64.Encoder ENCODER     = Base64.getUrlEncoder().withoutPadding();
    private static final Base64.Decoder DECODER     = Base64.getUrlDecoder();

    private final String                m_remoteAddress;
    private final String                m_sessionId;
    private final byte[]                m_digest;

    private SecureCookieValue(String remoteAddress, String sessionId, byte[] digest) {
        this.m_remoteAddress = remoteAddress;
        this.m_sessionId = sessionId;
        this.m_digest = digest;
    }

    public static SecureCookieValue createWithSecret(String remoteAddress, String sessionId, byte[] sessionSecret) {
        return new SecureCookieValue(remoteAddress, sessionId,
                                     digest(payload(remoteAddress, sessionId), sessionSecret));
    }

    /**
     * @return the value that a cookie value holds, or null when it holds none
     */
    public static SecureCookieValue fromCookieValue(String cookieValue) {
        // A limit of -1 keeps trailing empty parts, so a.b. still gives three parts, one of them
        // an empty digest; any count other than three is rejected, as a.b with two parts is.
        String[] parts = cookieValue.split("\\" + SEPARATOR, -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            // Invalid Base64 makes the decoder throw IllegalArgumentException, which becomes a
            // null result instead of propagating.
            return new SecureCookieValue(decode(parts[0]), decode(parts[1]), DECODER.decode(parts[2]));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getCookieValue() {
        // Rebuilds the text as encoded address, encoded session id and encoded digest, joined by
        // dots.
        return payload(m_remoteAddress, m_sessionId) + SEPARATOR + ENCODER.encodeToString(m_digest);
    }

    public String getSessionId() {
        return m_sessionId;
    }

    /**
     * @return true when the digest is the one that the secret gives and the value is bound to any
     *         address or to the remote address
     */
    public boolean isValid(byte[] sessionSecret, String remoteAddress) {
        // MessageDigest.isEqual does not stop at the first differing byte; an address mismatch
        // fails even with a correct digest, and a null remote address passes only when the value
        // is bound to any address.
        return MessageDigest.isEqual(m_digest, digest(payload(m_remoteAddress, m_sessionId), sessionSecret))
                && (ANY_ADDRESS.equals(m_remoteAddress) || m_remoteAddress.equals(remoteAddress));
    }

    private static String payload(String remoteAddress, String sessionId) {
        // Each part is encoded before joining, so a dot or colon in an address cannot shift the
        // split done when the value is parsed.
        return ENCODER.encodeToString(remoteAddress.getBytes(StandardCharsets.UTF_8)) + SEPARATOR
                + ENCODER.encodeToString(sessionId.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String part) {
        return new String(DECODER.decode(part), StandardCharsets.UTF_8);
    }

    private static byte[] digest(String payload, byte[] sessionSecret) {
        try {
            // A new Mac for each call, because a Mac instance holds state and is not shared
            // between threads.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(sessionSecret, ALGORITHM));
            return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Unchecked, so callers need not handle the absence of an algorithm that every Java
            // platform provides.
            throw new IllegalStateException(ALGORITHM + " is not available", e);
        }
    }
}
