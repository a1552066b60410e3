/*
 * Checks a name against the speaker's byte limit.
 */
package com.galsaza.utils;

import java.nio.charset.StandardCharsets;

/** Names (and search keys) may have at most 64 bytes in UTF-8, as the speaker keeps them. */
public class NameLengthChecker {
    public static final int MAX_BYTES = 64;

    public static boolean isValid(String name) {
        // Counted in bytes, not characters: a Chinese character takes three, so 21 of them fit and
        // 22 (66 bytes) do not.
        return name.getBytes(StandardCharsets.UTF_8).length <= MAX_BYTES;
    }
}
