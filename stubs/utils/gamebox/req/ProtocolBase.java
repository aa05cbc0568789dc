// Stand-in for the vendor's ProtocolBase.postRequest: nothing reads a result, so it only logs the call.
package utils.gamebox.req;

import android.app.Activity;
import android.util.Log;

public class ProtocolBase {

    public static void postRequest(Activity activity) {
        Log.d("ProtocolBase", "postRequest from " + (activity == null ? "null" : activity.getClass().getName()));
    }
}
