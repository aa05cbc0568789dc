package com.cw.sdk.util;

import com.cw.sdk.CWSDK;

/**
 * SDK config keys, read from the SDK params.
 *
 */
public final class SDKConfig {

    /**
     * Keys into the SDK params bundle, not the values themselves; read them through get().
     */
    public static final String naverClientId = "naver_client_id";
    public static final String naverClientSecret = "naver_client_secret";
    public static final String naverClientName = "naver_client_name";

    public static final String getLoginTypeUrl = "get_login_type_url";
    public static final String getSharedInfoUrl = "get_share_info_url";
    public static final String getSecondNoticeUrl = "get_second_notice_url";
    public static final String getFirstNoticeUrl = "get_first_notice_url";
    public static final String sharePostUrl = "share_post_url";
    public static final String bindUrl = "bind_account_url";
    public static final String invitePostUrl = "invite_post_url";
    public static final String likePostUrl = "like_post_url";

    public static final String defaultAmountRate = "default_amount_rate";

    /**
     * Gets the SDK param stored under the given key.
     * @param key The key name.
     * @return The value of the SDK param for the key.
     */
    public static String get(String key) {
        // Returns null when the key is absent from the SDK params, as Bundle.getString does.
        return CWSDK.getInstance().getSDKParams().getString(key);
    }
}
