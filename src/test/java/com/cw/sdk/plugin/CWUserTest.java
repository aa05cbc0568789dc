/*
 * Checks the user plugin's share and policy entry points after a login. Once the NoticeDialog is
 * cleared, showShareUI must send a chooser that wraps an ACTION_SEND of a Play link. The chooser
 * takes its title from the share_title parameter, or a generic prompt title when that parameter is
 * null. Each policy call must open an AgreementContentWebViewDialog whose web view loaded a path
 * ending in terms, privacy or refund. pageShown reads that URL and dismisses the dialog, so the
 * next call starts with no dialog left over.
 */
package com.cw.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.cw.sdk.R;
import com.cw.sdk.SDKParams;
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog;
import com.cw.sdk.view.notice.NoticeDialog;

import org.junit.Test;

import java.util.List;

import standin.Device;
import standin.StandInServer;

/** The user plugin's share chooser and the agreement pages named by the login data. */
public class CWUserTest extends Player {

    private static String pageShown() {
        // Gives the dialog 200 ms to appear; after that, anything other than the agreement web
        // view dialog on top fails the test.
        Device.run(200);
        Dialog top = Device.topDialog();
        assertTrue(top instanceof AgreementContentWebViewDialog);
        String url = shadowOf((WebView) top.findViewById(R.id.agreement_web)).getLastLoadedUrl();
        top.dismiss();
        return url;
    }

    @Test
    public void shareOpensTheChooserAndPoliciesOpenTheirPages() {
        StandInServer.reset();
        Player.startAndLogin();
        // Waits up to 10 s for the notice that follows login, then dismisses it so topDialog later
        // points at the dialogs under test.
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof NoticeDialog, 10000));
        Device.topDialog().dismiss();

        CWUser.getInstance().showShareUI();
        Device.run(200);
        List<Intent> out = Device.outsideIntents();
        Intent chooser = out.get(out.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the game with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));

        CWUser.getInstance().showUserTerms();
        assertTrue(pageShown().endsWith("/agreement/terms"));
        CWUser.getInstance().showPrivacyPolicy();
        assertTrue(pageShown().endsWith("/agreement/privacy"));
        CWUser.getInstance().showRefundPolicy();
        assertTrue(pageShown().endsWith("/agreement/refund"));
    }

    @Test
    public void shareWithoutTitleSharesTheLinkUnderThePromptTitle() {
        Device.startGame();
        SDKParams params = CWSDK.getInstance().getSDKParams();
        String title = params.getString("share_title");
        // The original share_title is put back in the finally block, so later tests in the same
        // process see it even if showShareUI throws.
        params.put("share_title", null);
        try {
            CWUser.getInstance().showShareUI();
            Device.run(200);
        } finally {
            params.put("share_title", title);
        }
        List<Intent> out = Device.outsideIntents();
        Intent chooser = out.get(out.size() - 1);
        assertEquals("Please select an app", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));
    }
}
