/*
 * Gate screen that runs before the game. It asks for storage read and write permission, then sends
 * a request to CHECK_IP_URL to decide whether this device may go on, then asks CHECK_URL whether
 * an update is needed, and only then starts the game activity named in the SDK parameters. Control
 * passes onCreate → checkIp → handleResult → checkUpdate → showUpdateDialog or startGameLaunchAct,
 * and network failures loop back through a retry dialog. Refused permission, a refused check,
 * cancelling a forced update and a return from any activity other than the updater each end the
 * process.
 */
package com.cw.sdk.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cw.sdk.CWSDK;
import com.cw.sdk.R;
import com.cw.sdk.http.HttpCallback;
import com.cw.sdk.http.HttpManager;
import com.cw.sdk.http.Remark;
import com.cw.sdk.http.UpdateData;
import com.cw.sdk.http.VersionData;
import com.cw.sdk.log.Log;
import com.cw.sdk.ui.bean.CheckIpData;
import com.cw.sdk.ui.bean.Data;
import com.cw.sdk.update.UptActivity;
import com.cw.sdk.update.utils.KLog;
import com.cw.sdk.util.ContextUtils;
import com.google.gson.Gson;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import utils.gamebox.req.ProtocolBase;

public class PermissionRequestActivity extends AppCompatActivity {

    /**
     * Static, so both URLs are read from CWSDK's parameters once, when this class is first loaded.
     * The SDK must hold its parameters by then, and later changes to them never reach these
     * fields.
     */
    public static final String CHECK_URL = CWSDK.getInstance().getSDKParams().getString("app_version_check_url");
    public static final String CHECK_IP_URL = CWSDK.getInstance().getSDKParams().getString("app_check_ip_url");

    /**
     * Built lazily by showUpdateDialog, reused afterwards, and cleared in onDestroy.
     */
    private AlertDialog mUpdateDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView or Android throws; the flags make
        // the screen full screen with no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permission_request);
        // The granted action moves on to checkIp and the denied action opens a dialog that ends
        // the app, so nothing else in this screen starts until one of them runs.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e("CWSDK", "allowed");
                        Log.e("CWSDK", TextUtils.join(",", permissions));
                        checkIp();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> denyPermissions) {
                        Log.e("CWSDK", "not allowed");
                        Log.e("CWSDK", TextUtils.join(",", denyPermissions));
                        new AlertDialog.Builder(PermissionRequestActivity.this)
                                .setMessage(R.string.cw_permission_request_message)
                                .setCancelable(false)
                                .setNegativeButton(R.string.cw_dialog_cancel, new DialogInterface.OnClickListener() {
                                    // Left empty: the button still closes the dialog, and the
                                    // dismiss listener below then ends the app.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's system details page; its result arrives
                                        // in onActivityResult, which exits for any request code
                                        // other than UptActivity.REQUEST_CODE.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 100);
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        //关闭
                                        System.exit(0);//正常退出App
                                        Process.killProcess(Process.myPid());//杀死该应用程序的进程
                                    }
                                })
                                .create().show();
                    }
                })
                .start();
    }

    /**
     * 获取签名sha-1
     */
    private String getSha1(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA");
            digest.update(bytes);
            return bytesToString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String bytesToString(byte[] bytes) {
        StringBuilder signer = new StringBuilder();
        for (int i = 0 ; i < bytes.length ; i++) {
            int x = bytes[i] & 0xff;
            if (Integer.toHexString(x).length() == 1) {
                signer.append("0");
                signer.append(Integer.toHexString(x));
            } else {
                signer.append(Integer.toHexString(x));
            }
            if (bytes.length-1 != i) {
                signer.append(":");
            }
        }
        return signer.toString();
    }


    private void checkIp() {
        HashMap params = new HashMap<>();
        // appID becomes a String by concatenation; the device ID and the key hash from
        // ContextUtils complete the body.
        params.put("appID", CWSDK.getInstance().getAppID() + "");
        params.put("deviceID", CWSDK.getInstance().getCWDeviceID());
        params.put("keyHash", ContextUtils.getKeyHash(this));
        Log.d("CWSDK", params.toString());
        // With no URL configured, a toast with code -202 appears and the flow stops here, so the
        // game is not started.
        if (TextUtils.isEmpty(CHECK_IP_URL)) {
            Toast.makeText(this, "loading fail -202", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpManager.getInstance().doPost(CHECK_IP_URL, params, new HttpCallback() {
            // No progress indicator for this request: both loading hooks are left empty.
            @Override
            public void showLoading() {

            }

            @Override
            public void loadedFinish() {

            }

            @Override
            public void onResponse(@NotNull String response) {
                // handleResult posts its UI work to the main thread itself, so it works from
                // whatever thread this callback runs on.
                handleResult(response);
            }

            @Override
            public void onError(@NotNull String e) {
                // The same request is sent again only when the user taps retry; the dialog cannot
                // be cancelled and offers no other way out.
                showNetworkErrorDialog(new Runnable() {
                    @Override
                    public void run() {
                        checkIp();
                    }
                });
            }
        });
    }

    private void checkUpdate() {
        HashMap params = new HashMap<>();
        CWSDK cwsdk = CWSDK.getInstance();
        params.put("appID", cwsdk.getAppID() + "");
        params.put("channelID", cwsdk.getCurrChannel() + "");
        // clientVersion comes from the SDK parameters rather than from the installed package.
        params.put("clientVersion", cwsdk.getSDKParams().getString("clientVersion"));
        params.put("deviceID", cwsdk.getCWDeviceID());
        // Created before the URL check so all callbacks below share it; it appears only when
        // HttpManager calls showLoading.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        if (TextUtils.isEmpty(CHECK_URL)) {
            Toast.makeText(this, "loading fail -201", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpManager.getInstance().doPost(CHECK_URL, params, new HttpCallback() {
            @Override
            public void showLoading() {
                // A dialog must be shown and dismissed on the main thread, and these hooks may be
                // called from another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.show();
                    }
                });
            }

            @Override
            public void loadedFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(@NotNull String response) {
                // Parsed on the callback thread; only the decisions that touch the UI are posted
                // to the main thread.
                final UpdateData data = new Gson().fromJson(response, UpdateData.class);
                PermissionRequestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed here as well as in loadedFinish, so the dialog is gone
                        // whichever callback comes first; dismissing a dialog that is already
                        // closed does nothing.
                        progressDialog.dismiss();
                        // state 1 takes the update path; any other value goes straight to the
                        // game, for example state 0 calls startGameLaunchAct.
                        if (data.getState() == 1) {
                            KLog.Companion.d("state=" + data.getState() + "，需要更新！");
                            final VersionData versionData = data.getData();
                            try {
                                if (versionData.getApkPackageName() != null) {
                                    // If the server names this app's own package, the update
                                    // dialog opens; a different name makes this app launch that
                                    // package and exit.
                                    if (getApplicationInfo().packageName.equals(versionData.getApkPackageName())) {
                                        PermissionRequestActivity.this.showUpdateDialog(versionData);
                                    } else {//已安装，打开
                                        // If that package is not installed,
                                        // getLaunchIntentForPackage returns null and starting a
                                        // null intent throws, which lands in the catch below and
                                        // shows the update dialog instead.
                                        Intent intent = getPackageManager().getLaunchIntentForPackage(versionData.getApkPackageName());
                                        PermissionRequestActivity.this.startActivity(intent);
                                        System.exit(0);
                                    }
                                }
                            } catch (Exception e) {
                                //未安装，跳转更新页面
                                KLog.Companion.d("未安装，跳转更新页面");
                                PermissionRequestActivity.this.showUpdateDialog(versionData);
                            }
                        } else {
                            PermissionRequestActivity.this.startGameLaunchAct();
                        }
                    }
                });
            }

            @Override
            public void onError(@NotNull String e) {
                // Hides the progress dialog, then offers a retry that reruns the whole update
                // check with freshly built parameters.
                PermissionRequestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                showNetworkErrorDialog(new Runnable() {
                    @Override
                    public void run() {
                        checkUpdate();
                    }
                });
            }
        });
    }

    private void handleResult(String response) {
        if (!TextUtils.isEmpty(response)) {
            final CheckIpData checkIpData = new Gson().fromJson(response, CheckIpData.class);
            final int state;
            // A missing state counts as 0. Example: state 1 with data calls checkUpdate; state 0
            // with data and enterGame true closes this screen; null data, or enterGame false or
            // null, shows the refusal dialog. An empty body is only logged.
            if (checkIpData.getState() == null) {
                state = 0;
            } else {
                state = checkIpData.getState();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Data data = checkIpData.getData();
                    if (data != null && state == 1) {
                        PermissionRequestActivity.this.checkUpdate();
                    } else if (data != null) {
                        Boolean enterGame = data.isEnterGame();
                        if (enterGame != null && enterGame.booleanValue()) {
                            // Closes this screen with no animation and without running the update
                            // check or startGameLaunchAct.
                            PermissionRequestActivity.this.overridePendingTransition(0, 0);
                            finish();
                        } else {
                            PermissionRequestActivity.this.showIpRefuseDialog();
                        }
                    } else {
                        PermissionRequestActivity.this.showIpRefuseDialog();
                    }
                }
            });
        } else {
            KLog.Companion.e("检查IP接口返回数据为空");
        }
    }

    private void showIpRefuseDialog() {
        // Not cancellable, and its only button ends the process, so a refused device cannot get
        // past this screen.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.ip_dialog_message)
                .setPositiveButton(R.string.ip_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .create()
                .show();

    }

    /**
     * A failed check says so and runs again when the player taps retry.
     */
    private void showNetworkErrorDialog(final Runnable retry) {
        // Posted to the main thread because the callers are HTTP error callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(PermissionRequestActivity.this)
                        .setCancelable(false)
                        .setMessage(R.string.cw_network_error)
                        .setPositiveButton(R.string.cw_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retry.run();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private void showUpdateDialog(final VersionData versionData) {
        // Built on the first call only and then reused, so its buttons keep acting on the
        // versionData passed that first time.
        if (mUpdateDialog == null) {
            mUpdateDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.cw_update_msg)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cw_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isForce true makes cancel end the app; false or null lets the player
                            // skip the update and start the game.
                            Boolean isForce = versionData.isForce();
                            if (isForce != null && isForce.booleanValue()) {
                                System.exit(0);
                            } else {
                                PermissionRequestActivity.this.startGameLaunchAct();
                            }
                        }
                    })
                    .setPositiveButton(R.string.cw_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Remark> remarkList = versionData.getRemarkList();
                            String url = versionData.getApkUrl();
                            // apk地址走内置更新页面，否则交给浏览器打开
                            if (null != url && url.endsWith(".apk")) {
                                Intent intent = new Intent(PermissionRequestActivity.this, UptActivity.class);
                                intent.putExtra("key_apk_url", url);
                                // The authority is the package name plus
                                // ".provider.UpdateProvider"; package com.example.game gives
                                // com.example.game.provider.UpdateProvider.
                                intent.putExtra("key_file_provider", getApplicationInfo().packageName + ".provider.UpdateProvider");
                                // The first remark's message becomes the update text and each
                                // remark's image URL joins the background list in order; with an
                                // empty list neither extra is set.
                                if (remarkList.size() > 0) {
                                    intent.putExtra("key_update_info", remarkList.get(0).getMsg());
                                    ArrayList<String> bgList = new ArrayList<>();
                                    for (Remark remark : remarkList) {
                                        bgList.add(remark.getImgUrl());
                                    }
                                    intent.putStringArrayListExtra("key_background_list", bgList);
                                }
                                PermissionRequestActivity.this.startActivityForResult(intent, UptActivity.REQUEST_CODE);
                            } else {
                                // A null URL makes Uri.parse throw, and a URL no installed app can
                                // view throws on startActivity; both only print the trace, and
                                // this screen stays as it is.
                                try {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                    PermissionRequestActivity.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .create();
        }

        mUpdateDialog.show();
    }


    private void startGameLaunchAct() {
        try {
            // The class name comes from the gameLaunchActivityClass SDK parameter and is loaded by
            // reflection; this screen finishes only after startActivity returns, and a missing
            // class leaves it open.
            String gameLaunchActivityClass = CWSDK.getInstance().getSDKParams().getString("gameLaunchActivityClass");
            Log.e("CWSDK", "launchActivityClass:" + gameLaunchActivityClass);
            startActivity(new Intent(this, Class.forName(gameLaunchActivityClass)));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing animation for every finish, including the ones in
        // startGameLaunchAct and handleResult.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the cached dialog here keeps it from outliving the activity's window.
        if (null != mUpdateDialog) {
            mUpdateDialog.dismiss();
            mUpdateDialog = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updater results are only logged, and result codes other than the two checked are
        // ignored; any other request code, including the settings page opened on denial, ends the
        // process.
        if (requestCode == UptActivity.REQUEST_CODE) {
            if (resultCode == UptActivity.RESULT_CODE) {//完成
                KLog.Companion.d("安装完成，resultCode=" + resultCode);
            } else if (resultCode == UptActivity.REQUEST_CODE_INFO_NULL) {
                KLog.Companion.e("安装信息出错");
            }
        } else {
            System.exit(0);//正常退出App
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from the settings page or the updater, so
        // ProtocolBase.postRequest is called again each time this screen becomes visible.
        ProtocolBase.postRequest(this);
    }
}
