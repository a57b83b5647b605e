package com.branerio.sdk.facesign.utils;

import java.security.SecureRandom;

public final class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    public static int nextInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
