/*
 * Wraps the raw JAAS options map of a login module and offers only lookups, typed or with a
 * default.
 */
package org.n52.security.authentication.loginmodule;

import java.util.Map;

/**
 * Typed access to the options of a JAAS login module.
 */
public class Options {
    private final Map<String, ?> m_options;

    public Options(Map<String, ?> options) {
        this.m_options = options;
    }

    /**
     * @return the option cast to the type, or null when it is absent
     */
    public <T> T getAs(String name, Class<T> type) {
        // A value of another type makes Class.cast throw ClassCastException.
        return type.cast(m_options.get(name));
    }

    public String getAsString(String name, String defaultValue) {
        Object value = m_options.get(name);
        // Any non-null value is converted with toString, so options that are not strings also
        // work.
        return value == null ? defaultValue : value.toString();
    }
}
