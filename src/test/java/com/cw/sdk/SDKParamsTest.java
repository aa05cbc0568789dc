/*
 * Reads the SDK params for the application and checks the game launch class and app id, then reads
 * them again without manifest meta-data to see the defaults for app id and channel.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKParamsTest {

    @Test
    public void paramsComeFromTheAssetAndTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        SDKParams params = PluginFactory.getInstance().getSDKParams(app);
        assertEquals("com.quatator.winter.UnityPlayerActivity", params.getString("gameLaunchActivityClass"));
        assertEquals("1001", params.getString("CW_APPID"));

        // Without any meta-data the defaults apply.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // This new read reflects the cleared meta-data, so the params are built afresh on each
        // call.
        params = PluginFactory.getInstance().getSDKParams(app);
        assertEquals("1", params.getString("CW_APPID"));
        assertEquals("54", params.getString("CW_Channel"));
    }
}
