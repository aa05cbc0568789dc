/*
 * Asks the bonus_list_url from the SDK params for the player's bonus data, sending the app id, the
 * user id from the login token, and the role and server ids from CWSDK. The parsed answer is kept
 * in memory. initBonus may be called again at any time, and only the answer to the latest request
 * is stored. recycleBonus drops the stored data together with any answer still on its way.
 */
package com.cw.sdk.bonus;

import android.content.Context;
import android.text.TextUtils;

import com.cw.sdk.CWSDK;
import com.cw.sdk.RoleExtraData;
import com.cw.sdk.bonus.bean.BonusList;
import com.cw.sdk.http.ObservableKt;
import com.cw.sdk.update.utils.KLog;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fetches the player's bonus points and products from bonus_list_url and keeps them.
 */
public class BonusApi {

    private BonusList mBonusList;
    // Bumped by every request and by recycleBonus, so that a stale answer is dropped.
    private int mRequest;

    /**
     * The context is not kept, and the constructor does no work.
     */
    public BonusApi(Context context) {
    }

    public void initBonus() {
        String url = CWSDK.getInstance().getSDKParams().getString("bonus_list_url");
        if (TextUtils.isEmpty(url)) {
            KLog.Companion.e("bonus_list_url is not set");
            return;
        }
        RoleExtraData role = CWSDK.getInstance().getRoleData();
        Map<String, String> params = new HashMap<>();
        params.put("appID", CWSDK.getInstance().getAppID() + "");
        // A missing token, role or role field is sent as an empty string rather than left out, so
        // every request carries all four keys.
        params.put("userID", CWSDK.getInstance().getUToken() == null ? "" : CWSDK.getInstance().getUToken().getUserID() + "");
        params.put("roleID", role == null || role.getRoleID() == null ? "" : role.getRoleID());
        params.put("serverID", role == null || role.getServerID() == null ? "" : role.getServerID());
        // The request number is captured here. Example: requests 1 and 2 are in flight and request
        // 1 answers last; its captured 1 no longer equals mRequest 2, so that answer is ignored.
        final int request = ++mRequest;
        ObservableKt.callbackOn(url, params, BonusList.class, null, null, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String msg) {
                // A failed request only logs, and any list stored earlier stays in place.
                KLog.Companion.e("bonus list failed: " + msg);
                return Unit.INSTANCE;
            }
        }, new Function1<BonusList, Unit>() {
            @Override
            public Unit invoke(BonusList data) {
                if (request == mRequest && data != null) {
                    mBonusList = data;
                }
                return Unit.INSTANCE;
            }
        });
    }

    public void recycleBonus() {
        // Bumping the counter discards an answer still in flight, so it cannot refill the list
        // that is cleared here.
        mRequest++;
        mBonusList = null;
    }
}
