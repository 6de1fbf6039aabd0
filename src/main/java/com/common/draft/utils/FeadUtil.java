/*
 * Emptiness checks in which null counts as empty, for both a collection and a string.
 */
package com.common.draft.utils;

import java.util.Collection;

public class FeadUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
