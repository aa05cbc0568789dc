// Replacement for AndPermission's Action: receives the result of a permission request.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
