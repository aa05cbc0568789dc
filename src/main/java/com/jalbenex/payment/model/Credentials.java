package com.jalbenex.payment.model;

/**
 * The merchant's credentials; the secret key is process-wide, as the flow reads it statically.
 */
public final class Credentials {
    private static String key;
    private final String applicationCode;

    public Credentials(String secretKey, String applicationCode) {
        Credentials.key = secretKey;
        this.applicationCode = applicationCode;
    }

    public static String getKey() {
        return key;
    }

    public String getApplicationCode() {
        return applicationCode;
    }
}
