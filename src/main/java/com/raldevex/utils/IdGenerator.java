/*
 * Declares a final class that holds a shared Random and an AtomicLong counter starting at 0.
 */
package com.raldevex.utils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public final class IdGenerator {
    private static final Random random = new Random();
    private static final AtomicLong atomicLong = new AtomicLong(0);
}
