/*
 * Downloads an APK from a URL passed in the start intent into the app's download folder and then
 * opens the system package installer on it. If a non-empty file is already there, it is installed
 * right away instead. onStartCommand chooses between installing and downloading. The downloader
 * reports back through the OnUpdateListener methods, and onUpdateComplete waits three seconds
 * before installing. installPkg picks the install path by SDK level: a file Uri below API 24, a
 * FileProvider content Uri from API 24, and on API 26 and up a settings screen first when the app
 * may not request installs.
 */
package com.cw.sdk.update.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.text.TextUtils
import com.cw.sdk.update.extend.createFileWithDir
import com.cw.sdk.update.net.AbstractUpdate
import com.cw.sdk.update.net.Code
import com.cw.sdk.update.utils.FileManager
import com.cw.sdk.update.utils.KLog
import java.io.File

class XiaZaiService : Service(), AbstractUpdate.OnUpdateListener {

    /**
     * Obtained once when the service is constructed, by passing this service, which also
     * implements OnUpdateListener.
     */
    private val mDownLoader: AbstractUpdate

    /**
     * Authority for FileProvider.getUriForFile. It is replaced on every start command and is empty
     * when the extra is absent.
     */
    private var mFileProvider: String = ""

    init {
        mDownLoader = AbstractUpdate.get(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra(KEY_URL)
        mFileProvider = intent?.getStringExtra(KEY_FILE_PROVIDER) ?: ""
        // Only a non-empty URL starting with "http" (so http or https) is handled. Otherwise the
        // command just returns what Service.onStartCommand gives.
        if (!TextUtils.isEmpty(url) && url != null && url.startsWith("http")) {
            //检查本地是否已经存在该文件了
            val dir = FileManager.downloadDir(this).absoluteFile
            val apkFile = File(dir, APK_NAME)
            try {
                // A failure here is only logged; the exists check below still decides whether to
                // download.
                apkFile.createFileWithDir()
            } catch (e: Exception) {
                KLog.e("创建文件夹及文件失败")
            }
            if (apkFile.exists()) {
                // A file with content is installed without any network use. A zero-length file is
                // deleted and downloaded again under the same name.
                if (apkFile.length() > 0L) {
                    installPkg(apkFile)
                } else {
                    apkFile.delete()
                    val savePath = FileManager.downloadDir(this).absolutePath
                    mDownLoader.download(url, savePath, APK_NAME)
                }
            } else {
                val savePath = FileManager.downloadDir(this).absolutePath
                mDownLoader.download(url, savePath, APK_NAME)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUpdateStart(url: String, savePath: String, fileName: String, fileLength: Long) {
        KLog.d("下载服务启动中。。。")
    }

    override fun onUpdating(url: String, savePath: String, fileName: String, downloadLength: Long, fileLength: Long, progress: Int) {

    }

    override fun onUpdateComplete(url: String, savePath: String, fileName: String) {
        // The install is posted through a Handler created here and runs 3000 ms later, rebuilding
        // the path from savePath and fileName.
        Handler().postDelayed({
            KLog.d("下载完成，文件保存在$savePath 文件夹下，文件名是$fileName")
            val appFile = File(savePath, fileName)
            // 下载完成后安装
            installPkg(appFile)
        }, 3000L)
    }

    override fun onUpdateFail(url: String, code: Code, error: String?) {
        KLog.d("下载服务执行失败。。。")
        // A failed download cancels the downloader, and no retry or install follows here.
        mDownLoader.cancel()
    }

    private fun installPkg(appFile: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 大于等于版本24（7.0）的场合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 大于等于26（8.0）的场合
                if (!packageManager.canRequestPackageInstalls()) {
                    // 跳转到设置-允许安装未知来源-页面
                    val uri = Uri.parse("package:" + packageName)
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // Returns without installing. Once the permission is granted, a later start
                    // command finds the non-empty file and installs it.
                    return
                } else {
                    // 安装应用的逻辑
                    installPkgAboveN(appFile)
                }
            } else {
                installPkgAboveN(appFile)
            }
        } else {
            val intent = Intent(Intent.ACTION_VIEW) //点击安装
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive")
            startActivity(intent)
            // The process ends right after the installer activity is started.
            System.exit(0) //点击安装后，退出原生版本
        }
    }

    private fun installPkgAboveN(appFile: File) {
        //android7.0以上必须用content://类型的uri，把授权范围局限在需要它的intent中
        val uriForFile = try {
            // mFileProvider must name an authority that resolves for this file. A
            // NullPointerException here is logged and nothing is launched.
            FileProvider.getUriForFile(this, mFileProvider, appFile)
        } catch (e: NullPointerException) {
            KLog.e("file_provider必须声明且正确，$e")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The grant flags pass access to the content Uri on to the activity that handles the
        // intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
        startActivity(intent)
        System.exit(0) //点击安装后，退出原生版本
    }

    companion object {

        /**
         * The fixed file name lets onStartCommand find a file from an earlier run at the same path
         * the downloader writes to.
         */
        const val APK_NAME = "notice.apk"
        /**
         * Intent extra keys read in onStartCommand.
         */
        const val KEY_URL = "url"
        const val KEY_FILE_PROVIDER = "key_file_provider"
    }

}
