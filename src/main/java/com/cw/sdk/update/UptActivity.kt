/*
 * Downloads an update package and hands it to JNIUtil.az, while a banner cycles through background
 * images. onCreate reads the URL, update text and image list from the intent, and finishes with
 * result 3 if any of them is missing; otherwise downloadOrInstall either reuses a kept newer
 * package or starts mDownLoader. The OnUpdateListener callbacks then drive the progress bar and
 * texts, and completion passes the saved file on after three seconds.
 */
package com.cw.sdk.update

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast

import com.cw.sdk.R
import com.cw.sdk.update.extend.createFileWithDir
import com.cw.sdk.update.net.AbstractUpdate
import com.cw.sdk.update.net.Code
import com.cw.sdk.update.ui.SplashImgLoader
import com.cw.sdk.update.utils.FileManager
import com.cw.sdk.update.utils.KLog
import com.google.s.i.JNIUtil
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_update.*

import java.io.File

/**
 * 更新Activity
 *
 */

class UptActivity:AppCompatActivity(), AbstractUpdate.OnUpdateListener {


    /**
     * Shared downloader for this activity; it is cancelled when a download fails and recycled in
     * onDestroy.
     */
    private val mDownLoader=AbstractUpdate.get(this)
    private var mApkUrl=""
    private var mBackgroundUrl=""
    private var mUpdateInfo=""
    private var mFileProvider=""
    private var mBgUrlList:ArrayList<String>?=null
    private var mGlideImageLoader:SplashImgLoader?=null
    /**
     * Total size stored by onUpdateStart; onUpdating shows it as the denominator, so it reads 0 if
     * that callback has not run first.
     */
    private var mFileLength:Long=0
    /**
     * Last file passed to installApk, kept so onActivityResult can pass it again.
     */
    private var mAppFile: File?= null

    companion object{
        const val KEY_APK_URL = "key_apk_url"
        const val KEY_BACKGROUND_LIST_URL = "key_background_list"
        const val KEY_UPDATE_INFO = "key_update_info"
        const val KEY_FILE_PROVIDER = "key_file_provider"
        /**
         * Request code checked in onActivityResult to repeat the hand-off.
         */
        const val INSTALL_PERMISSION_CODE = 257
        const val REQUEST_CODE = 1
        const val RESULT_CODE = 2
        /**
         * Result code returned when the URL, update text or image list is missing.
         */
        const val REQUEST_CODE_INFO_NULL = 3
        /**
         * Fixed name, so a package left by an earlier run is found and checked in
         * downloadOrInstall.
         */
        const val FILE_NAME = "cwsdk_update.apk"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        initData()
        initView()
    }

    private fun initData(){
        mApkUrl=intent.getStringExtra(KEY_APK_URL)?:""
        mBgUrlList = intent.getStringArrayListExtra(KEY_BACKGROUND_LIST_URL)
        mUpdateInfo=intent.getStringExtra(KEY_UPDATE_INFO)?:""
        mFileProvider=intent.getStringExtra(KEY_FILE_PROVIDER)?:""
        // Whatever the extra held, the authority passed on is always the package name plus
        // .provider.UpdateProvider, e.g. com.example.app.provider.UpdateProvider.
        mFileProvider = "${applicationInfo.packageName}.provider.UpdateProvider"


        KLog.d("mApkUrl=${mApkUrl}, mBackgroundUrl=$mBackgroundUrl, mUpdateInfo=$mUpdateInfo")
    }

    /**
     * 初始化UI
     */
    private fun initView() {

        // Only null is rejected for the list, so an empty list passes; an empty URL or empty
        // update text ends with result 3.
        if (TextUtils.isEmpty(mApkUrl) || TextUtils.isEmpty(mUpdateInfo) || mBgUrlList==null) {
            setResult(REQUEST_CODE_INFO_NULL)
            finish()
        } else {
            mGlideImageLoader = SplashImgLoader()
            banner_update_bg.setImageLoader(mGlideImageLoader)
            // Each background image shows for 3000 ms before the next.
            banner_update_bg.setDelayTime(3000)
            banner_update_bg.setImages(mBgUrlList)
            banner_update_bg.start()
            //点击图片监听
            banner_update_bg.setOnBannerListener(object: OnBannerListener {
                override fun OnBannerClick(position: Int) {
                }
            })
            downloadOrInstall(mApkUrl,mUpdateInfo)
        }
    }

    /**
     * 新版本开始下载
     */
    override fun onUpdateStart(url:String,savePath:String,fileName:String,fileLength:Long) {
        mFileLength=fileLength
        showProgress(0)
        KLog.d("更新开始下载...")
        text_download_tip.text = getString(R.string.update_downloading)
    }

    /**
     * 正在下载中
     */
    @SuppressLint("StringFormatMatches", "SetTextI18n")
    override fun onUpdating(url:String,savePath:String,fileName:String,downloadLength:Long,fileLength:Long,progress:Int) {
        showProgress(progress)
        // The label is followed by the downloaded and total sizes, each formatted by
        // FileManager.getFormatSize and joined by a slash.
        text_download_size.text = getString(R.string.update_download_size) +
                FileManager.getFormatSize(downloadLength.toDouble()) + "/" +
                FileManager.getFormatSize(mFileLength.toDouble())
        KLog.d("已下载: $progress%")
    }

    /**
     * 下载完成
     */
    override fun onUpdateComplete(url:String,savePath:String,fileName:String) {
        showProgress(100)
        text_download_tip.text = getString(R.string.update_downloaded)
        Toast.makeText(this,getString(R.string.update_third_min_install),Toast.LENGTH_SHORT).show()
        // The package is passed on 3000 ms later, after the toast is shown.
        Handler().postDelayed(
            {
                KLog.d("下载完成，文件保存在" + savePath + " 文件夹下，文件名是" + fileName)

                installApk(File(savePath, fileName))
            },3000)
    }

    /**
     * 出现错误
     */
    override fun onUpdateFail(url:String,code: Code, error: String?) {
        KLog.e("更新下载失败，code=$code,error=$error")
        // The download is cancelled and the screen stays open with the failure text; nothing
        // retries it.
        mDownLoader.cancel()
        text_download_tip.text = getString(R.string.update_download_fail)
    }

    /**
     * 下载APK 或者 安装
     */
    private fun downloadOrInstall(apkUrl: String,updateInfo:String) {
        text_update_info.text = updateInfo

        val downloadFile = File(FileManager.downloadDir(this).absoluteFile, FILE_NAME)
        try {
            // If the folder or file cannot be created, the activity finishes without setting a
            // result.
            downloadFile.createFileWithDir()
        } catch(e: Exception) {
            KLog.e("创建文件夹及文件失败")
            finish()
            return
        }

        if (downloadFile.exists()) {
            // Only a whole package of this app that is newer than the installed one is kept; anything else is downloaded again.
            val archive = packageManager.getPackageArchiveInfo(downloadFile.path, 0)
            // E.g. a kept package of this app with versionCode 12, when 11 is installed, is handed
            // over at once; at versionCode 11, or at 0 bytes, it is deleted and fetched again.
            if (downloadFile.length() > 0 && archive?.packageName == packageName
                    && archive.versionCode > packageManager.getPackageInfo(packageName, 0).versionCode) {
                showProgress(100)
                text_download_tip.text = getString(R.string.update_downloaded)
                installApk(downloadFile)
            } else {
                // The stale file is removed before the same name is downloaded again.
                downloadFile.delete()
                mDownLoader.download(apkUrl,FileManager.downloadDir(this).absolutePath,FILE_NAME)
            }
        } else {
            mDownLoader.download(apkUrl,FileManager.downloadDir(this).absolutePath,FILE_NAME)
        }
    }

    private fun showProgress(progress: Int) {
        // Max is fixed at 100, so progress is a percentage.
        pb_update.max = 100
        pb_update.progress = progress
    }

    private fun installApk(downloadFile: File) {
        // Stored before the hand-off so a later OK result for request 257 can reuse it.
        mAppFile = downloadFile
        JNIUtil.az(this,downloadFile, INSTALL_PERMISSION_CODE,mFileProvider,"package:" + packageName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, or a result other than OK, are ignored.
        if (Activity.RESULT_OK == resultCode && INSTALL_PERMISSION_CODE == requestCode) {
            mAppFile?.let {
                installApk(it)
            }?: run {
                Toast.makeText(this,"app file does not exist",Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs even when initView finished early, since the downloader and the banner view exist
        // from onCreate.
        mDownLoader.recycle()
        if (mGlideImageLoader!=null){
            mGlideImageLoader=null
        }
        banner_update_bg.releaseBanner()
    }
}
