/*
 * Covers the APK update in UptActivity. The first test goes from the launcher's update dialog into
 * UptActivity, waits for the downloaded tip, and checks progress 100, the size text and the 200 KB
 * file. It then answers the unknown-sources settings request, so the install view intent with the
 * APK MIME type and provider URI is sent. The second test shows that an empty URL or null info
 * makes the activity finish with REQUEST_CODE_INFO_NULL, and that a URL the server cannot serve
 * ends in the fail tip. The third shows that a leftover file at the download path is replaced by a
 * full download.
 */
package com.cw.sdk.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.sdk.Player;
import com.cw.sdk.R;
import com.cw.sdk.ui.PermissionRequestActivity;
import com.cw.sdk.update.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Device;
import standin.StandInServer;

/** The update dialog opens UptActivity, which downloads the APK with progress and size, then installs. */
public class UptActivityTest extends Player {

    @Before
    public void reset() {
        StandInServer.reset();
        // Deletes any APK left by earlier tests; otherwise the size checks and the leftover-file
        // test would see old content.
        new File(FileManager.Companion.downloadDir(Device.app()), UptActivity.FILE_NAME).delete();
    }

    @Test
    public void updateDownloadsTheApkWithProgressThenRunsTheInstallStep() {
        StandInServer.setNewerVersion(4, "winter_v4");
        Device.prepare(true);
        Device.launch(PermissionRequestActivity.class);
        // button1 is the update dialog's positive button, and tapping it opens UptActivity.
        assertTrue(Device.runUntil(() -> Device.find("button1") != null, 10000));
        Device.tap("button1");
        UptActivity upt = Device.find(UptActivity.class);
        assertNotNull(upt);
        String done = upt.getString(R.string.update_downloaded);
        // The tip switches to the downloaded text only when the download ends, so it is polled for
        // up to 10 s.
        assertTrue(Device.runUntil(() -> done.equals(text(upt, R.id.text_download_tip)), 10000));
        assertEquals(100, ((ProgressBar) upt.findViewById(R.id.pb_update)).getProgress());
        // 204800 bytes shown as kilobytes with two decimals gives 200.00KB for both the downloaded
        // and the total part.
        assertEquals(upt.getString(R.string.update_download_size) + "200.00KB/200.00KB", text(upt, R.id.text_download_size));
        assertEquals(200 * 1024, new File(FileManager.Companion.downloadDir(Device.app()), UptActivity.FILE_NAME).length());

        // Not yet allowed to install: the unknown-sources settings first, then the installer.
        assertTrue(Device.runUntil(() -> outside(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) != null, 5000));
        // Install permission is granted before the settings result returns, so the activity's
        // result handling can move on to the installer.
        shadowOf(upt.getPackageManager()).setCanRequestPackageInstalls(true);
        // The recorded settings intent is answered as if the user had come back from the settings
        // screen.
        shadowOf(upt).receiveResult(outside(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), Activity.RESULT_OK, null);
        Device.run(100);
        Intent install = outside(Intent.ACTION_VIEW);
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the update provider rather than a file path,
        // pointing at FILE_NAME under the download folder.
        assertEquals("content://com.wintersurvival.zombie.provider.UpdateProvider/download/" + UptActivity.FILE_NAME,
                install.getData().toString());
    }

    @Test
    public void missingUrlOrInfoFinishesWithResult3AndAFailedDownloadSaysSo() {
        ArrayList<String> images = new ArrayList<>(Arrays.asList("http://127.0.0.1:18931/img/a.png"));
        // An empty URL counts as missing, just as a null info does in the next intent.
        Intent noUrl = intent("", "New map.", images);
        Intent noInfo = intent("http://127.0.0.1:18931/files/a.apk", null, images);
        for (Intent i : Arrays.asList(noUrl, noInfo)) {
            // setup runs onCreate, where the activity checks its extras and finishes at once.
            UptActivity upt = Robolectric.buildActivity(UptActivity.class, i).setup().get();
            assertTrue(upt.isFinishing());
            assertEquals(UptActivity.REQUEST_CODE_INFO_NULL, shadowOf(upt).getResultCode());
        }
        UptActivity upt = Robolectric.buildActivity(UptActivity.class,
                intent("http://127.0.0.1:18931/files/missing/a.apk", "New map.", images)).setup().get();
        String fail = upt.getString(R.string.update_download_fail);
        assertTrue(Device.runUntil(() -> fail.equals(text(upt, R.id.text_download_tip)), 10000));
    }

    @Test
    public void aFileLeftAtThePathThatIsNoNewerPackageIsDownloadedAgain() throws Exception {
        File apk = new File(FileManager.Companion.downloadDir(Device.app()), UptActivity.FILE_NAME);
        apk.getParentFile().mkdirs();
        // A short text file is no newer package, so the activity must download again instead of
        // installing it.
        Files.write(apk.toPath(), "part of an older package".getBytes());
        UptActivity upt = Robolectric.buildActivity(UptActivity.class, intent("http://127.0.0.1:18931/files/winter_v4.apk",
                "New map.", new ArrayList<>(Arrays.asList("http://127.0.0.1:18931/img/a.png")))).setup().get();
        String done = upt.getString(R.string.update_downloaded);
        assertTrue(Device.runUntil(() -> done.equals(text(upt, R.id.text_download_tip)), 10000));
        // The length equals exactly 204800, so the old bytes were replaced rather than appended
        // to.
        assertEquals(200 * 1024, apk.length());
    }

    private static Intent intent(String url, String info, ArrayList<String> images) {
        // images must be an ArrayList because putStringArrayListExtra takes that type.
        return new Intent(Device.app(), UptActivity.class).putExtra(UptActivity.KEY_APK_URL, url)
                .putExtra(UptActivity.KEY_UPDATE_INFO, info).putStringArrayListExtra(UptActivity.KEY_BACKGROUND_LIST_URL, images);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent outside(String action) {
        // Returns the first match; later intents with the same action are ignored.
        for (Intent i : Device.outsideIntents()) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }
}
