/*
 * Lets a bare iterator be used in a for-each loop; the iterable hands out the same iterator every
 * time, so a second loop sees only what the first one left.
 */
package org.n52.security.common.collections;

import java.util.Iterator;

/**
 * Helpers for collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * @return an iterable over the iterator's remaining elements, to be iterated once
     */
    public static <T> Iterable<T> asIterable(final Iterator<T> iterator) {
        return () -> iterator;
    }
}
