/*
 * Lazily creates and caches one ILoginContext per login type in a static map, so repeated lookups
 * of a type return the same instance.
 */
package com.cw.sdk.user;

import android.util.SparseArray;

import com.cw.sdk.user.impl.FaceBookLoginContext;
import com.cw.sdk.user.impl.GoogleAccountLoginContext;
import com.cw.sdk.util.LoginTypeConstants;

public class LoginContextCreatorUtils {

    /**
     * Keyed by login type constant and shared by every caller of this class.
     */
    private static SparseArray<ILoginContext> contextMap = new SparseArray<>();

    /**
     * Get instance of login type.
     *
     * @param loginType The login type.
     * @return Login type relative login context.
     */
    public static ILoginContext getContextInstance(int loginType) {
        ILoginContext context = contextMap.get(loginType);
        if (context == null) {
            switch (loginType) {
                case LoginTypeConstants.LOGIN_GOOGLE_ACCOUNT:
                    context = new GoogleAccountLoginContext();
                    break;
                case LoginTypeConstants.LOGIN_FACEBOOK:
                    context = new FaceBookLoginContext();
                    break;
            }
            // A type with no case here, such as LOGIN_GUEST (9), stores null, so the switch runs
            // again on each such call and null is returned.
            contextMap.put(loginType, context);
        }
        return context;
    }
}
