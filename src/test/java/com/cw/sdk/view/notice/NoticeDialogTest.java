package com.cw.sdk.view.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import com.cw.sdk.Player;
import com.cw.sdk.R;
import com.cw.sdk.update.service.XiaZaiService;
import com.cw.sdk.update.utils.FileManager;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import standin.Device;
import standin.StandInServer;

/** The first notice after login pages and closes; its .apk link is downloaded and installed, another link opens a viewer. */
public class NoticeDialogTest extends Player {

    private static Intent lastOutside() {
        List<Intent> out = Device.outsideIntents();
        return out.isEmpty() ? null : out.get(out.size() - 1);
    }

    @Test
    public void firstNoticePagesOpensItsLinksAndCloses() throws Exception {
        StandInServer.reset();
        // A package that another app left in the shared download folder is not the link's.
        File shared = new File(Environment.getExternalStorageDirectory(), "Download/" + XiaZaiService.APK_NAME);
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "another package".getBytes());
        UnityPlayerActivity game = Player.startAndLogin();
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof NoticeDialog, 10000));
        Dialog notice = Device.topDialog();
        ViewPager pager = notice.findViewById(R.id.pager_notice);
        TextView next = notice.findViewById(R.id.text_next);
        assertEquals(game.getString(R.string.notice_dialog_next), next.getText().toString());

        // Next turns to the last page, whose button closes.
        Device.tap("text_next");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(game.getString(R.string.notice_dialog_close), next.getText().toString());

        // A link that is no .apk opens a viewer.
        pager.getChildAt(1).performClick();
        Device.run(200);
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertTrue(lastOutside().getDataString().endsWith("/agreement/user"));

        // The .apk link starts the download service, which downloads the file, then asks for unknown sources.
        pager.getChildAt(0).performClick();
        assertTrue(Device.runUntil(() -> lastOutside() != null
                && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(lastOutside().getAction()), 10000));
        assertTrue(StandInServer.get().requests().stream().anyMatch(r -> r.startsWith("GET /files/event_first.apk")));
        File apk = new File(FileManager.Companion.downloadDir(Device.app()), XiaZaiService.APK_NAME);
        assertEquals(200 * 1024, apk.length());

        // Once allowed, the link's next tap hands the downloaded file to the installer, and the process would end.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pager.getChildAt(0).performClick();
            Device.step();
            fail("the install step should end the process");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        Intent installer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());

        Device.tap("text_next");
        assertFalse(notice.isShowing());
    }
}
