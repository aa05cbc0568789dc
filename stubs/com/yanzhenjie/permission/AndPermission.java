// Replacement for AndPermission's entry point: with(activity).runtime().permission(...) builds a
// PermissionRequest for the activity.
package com.yanzhenjie.permission;

import android.app.Activity;

public final class AndPermission {

    private AndPermission() {
    }

    /**
     * Only an Activity is taken here; AndPermission's with() also takes a Context or a fragment.
     */
    public static Options with(Activity activity) {
        return new Options(activity);
    }

    public static final class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public RuntimeOption runtime() {
            return new RuntimeOption(activity);
        }
    }

    public static final class RuntimeOption {
        private final Activity activity;

        RuntimeOption(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(activity, permissions);
        }
    }
}
