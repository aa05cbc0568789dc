package com.cw.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.cw.sdk.Player;
import com.cw.sdk.R;
import com.cw.sdk.bonus.BonusApi;
import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.utils.CWHttpUtils;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.view.notice.NoticeDialog;
import com.quatator.winter.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import standin.Device;
import standin.StandInServer;

/** The account center lists the login types, binds another provider through the server, and starts the logout. */
public class BindDialogTest extends Player {

    private static Object bonusList(BindDialog dialog) throws Exception {
        Field api = BindDialog.class.getDeclaredField("mBonusApi");
        api.setAccessible(true);
        Field list = BonusApi.class.getDeclaredField("mBonusList");
        list.setAccessible(true);
        return list.get(api.get(dialog));
    }

    private static void bind(String button, int toast) {
        ShadowToast.reset();
        Device.tap(button);
        String text = Device.app().getString(toast, "FaceBook");
        assertTrue(Device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void accountCenterBindsAnotherProviderAndLogsOut() throws Exception {
        StandInServer.reset();
        StandInServer.setLoginTypes("6&3&9"); // guest (9) has no login context
        UnityPlayerActivity game = Player.startAndLogin(); // Google (6); the server offers 6, 3 and 9
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof NoticeDialog, 10000));
        Device.topDialog().dismiss();

        game.CWSDKShowAccountCenter("{}");
        Device.run(300);
        BindDialog dialog = (BindDialog) Device.topDialog();
        assertFalse(Device.find("bindBtn_1").isEnabled());
        assertTrue(Device.find("bindBtn_2").isEnabled());
        assertEquals(View.VISIBLE, Device.find("bindBtn_3").getVisibility());
        assertEquals(View.GONE, Device.find("bindBtn_4").getVisibility());
        assertTrue(Device.runUntil(() -> bonusList(dialog) != null, 5000));

        // This Facebook account already belongs to another player.
        Map<String, String> other = new HashMap<>();
        other.put("loginType", "3");
        other.put("openID", "tfb-" + Device.facebookId);
        CWHttpUtils.httpPost(CWSDK.getInstance().getSDKParams().getString("login_verify_url"), other);
        bind("bindBtn_2", R.string.cw_toast_bind_failed_exist);
        assertEquals(6, SignInActivity.currentLoginType);

        Device.facebookId = "555";
        bind("bindBtn_2", R.string.cw_toast_bind_success);
        assertEquals(3, SignInActivity.currentLoginType);
        assertEquals(3, new JSONObject(FileUtils.read("account")).getInt("loginType"));
        assertFalse(Device.find("bindBtn_2").isEnabled());
        assertTrue(Device.find("bindBtn_1").isEnabled());

        // The server no longer knows the session: any other answer says to contact service.
        StandInServer.reset();
        bind("bindBtn_1", R.string.cw_toast_bind_failed_contact_cs);

        Device.tap("logoutBtn");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(game.getString(R.string.cw_dialog_logout_information), shadowOf(confirm).getMessage().toString());
        confirm.dismiss();

        dialog.dismiss();
        assertNull(bonusList(dialog));
    }
}
