/*
 * String checks that treat null as empty or blank.
 */
package org.jalrenor.mc.common.util;

import javax.annotation.Nullable;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotBlank(@Nullable String value) {
        // A whitespace-only value such as "  " counts as blank, as does null.
        return value != null && !value.isBlank();
    }
}
