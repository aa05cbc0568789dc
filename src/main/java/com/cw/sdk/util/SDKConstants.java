/*
 * Shared string keys and file names; the guest file name equals the LOGIN_GUEST value.
 */
package com.cw.sdk.util;

public final class SDKConstants {
    public static final String SP_AGREEMENT_VERSION = "agreementVersion";

    public static final String FILENAME_DEVICE = "device";
    public static final String FILENAME_ACCOUNT = "account";
    public static final String FILENAME_GUEST = "9";
}
