/*
 * Generates random strings of a length fixed at construction. Each character is drawn uniformly
 * from 36 symbols, digits then lowercase letters, which the static block fills once.
 */
package com.pelvevex.utils;

import java.util.Random;

public class RandomStringUtils {
    private static final char[] symbols = new char[36];
    /**
     * Reused by every nextString call, so one instance must not be shared across threads. Each
     * returned String is a separate copy.
     */
    private final char[] buf;

    private final Random random = new Random();

    static {
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }

    public RandomStringUtils(int length) {
        // A zero or negative length throws at construction.
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        buf = new char[length];
    }

    public String nextString() {
        for (int idx = 0; idx < buf.length; ++idx)
            buf[idx] = symbols[random.nextInt(symbols.length)];
        return new String(buf);
    }
}
