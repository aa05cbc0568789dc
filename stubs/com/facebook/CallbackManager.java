// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the handler that
// registered for their request code (the login stand-in registers for its sign-in screen).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    /** Returns true when a registered handler took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** The manager Factory.create() returns; LoginManager registers its handler here. */
    final class Impl implements CallbackManager {
        public interface Handler {
            boolean onActivityResult(int resultCode, Intent data);
        }

        private final Map<Integer, Handler> handlers = new HashMap<>();

        public void registerCallback(int requestCode, Handler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Handler handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(resultCode, data);
        }
    }
}
