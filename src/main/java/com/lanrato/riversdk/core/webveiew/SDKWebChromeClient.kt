/*
 * Bridges a WebView's file-chooser requests to the camera, the gallery or the system photo picker,
 * and drives an optional page-load progress bar. onShowFileChooser stores the page's callback and
 * shows a selection dialog. Each dialog choice launches an intent and sets uploadType. The host
 * activity must forward its onActivityResult here, which turns the result into a Uri for
 * handleUri. handleUri checks and compresses the file on the IO dispatcher inside a coroutine on
 * mainScope, and hands the resulting Uri, or null, to the stored callback. onDestroy cancels that
 * scope and any running video compression.
 */
package com.lanrato.riversdk.core.webveiew

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.content.MutableContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.FileUtils
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.common.utils.TaskExecutor
import com.lanrato.riversdk.common.utils.ToastUtil
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.view.SDKExactProgressDialog
import com.lanrato.riversdk.core.webveiew.manager.VideoCompressConfigManager
import com.lanrato.riversdk.core.webveiew.utils.fileToUri
import com.lanrato.riversdk.core.webveiew.utils.uriToFile
import com.lanrato.riversdk.core.webveiew.view.FAQSelectDialog
import com.lanrato.riversdk.dialog.DialogManager
import com.lanrato.riversdk.video.VideoCompressListener
import com.lanrato.riversdk.video.utils.cancelCompressVideo
import com.lanrato.riversdk.video.utils.compressVideo
import com.lanrato.riversdk.video.utils.getVideoInfo
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban

/**
 * The primary constructor has no progress bar, so showProgressBar does nothing unless mProgressBar
 * is set later or the secondary constructor is used.
 */
class SDKWebChromeClient(context: Context) : WebChromeClient() {
    /**
     * Used for file conversion, Luban, the selection dialog and getActivity, so it should wrap the
     * Activity that forwards onActivityResult.
     */
    private var mContext: Context = context
    var mProgressBar: ProgressBar? = null
    private var progressDialog: SDKExactProgressDialog? = null
    private var mUploadMsg: ValueCallback<Uri>? = null
    /**
     * Set by onShowFileChooser and handed the processed Uri, or null, by handleUri,
     * onActivityResult and destroyUploadMsg.
     */
    private var mUploadMsgForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * Holds the camera output Uri between getPicFromCamera and the CAMERA_REQUEST_CODE result,
     * because that result is read from this field and not from the returned intent.
     */
    private var contentUri: Uri? = null
    /**
     * Created lazily by handleUri and cancelled by onDestroy.
     */
    private var mainScope: CoroutineScope? = null
    /**
     * Chooses the check and compression path in processFile and whether a loading dialog is shown;
     * each selection dialog choice sets it.
     */
    private var uploadType = UploadType.IMAGE
    private var mFAQSelectDialog: FAQSelectDialog? = null

    constructor(context: Context, progressBar: ProgressBar?) : this(context) {
        mProgressBar = progressBar
    }

    /**
     * Any non-OK result, such as a cancelled picker, delivers null so the page's chooser is
     * released. The field itself is not cleared on this path.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg?.onReceiveValue(null)
            }
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5?.onReceiveValue(null)
            }
        } else {
            when (requestCode) {
                ALBUM_REQUEST_CODE -> {
                    handleUri(activity, intent?.data)
                }
                CAMERA_REQUEST_CODE -> {
                    handleUri(activity, contentUri)
                }

                // Only clipData is read and only its first Uri is used. If clipData is null, the
                // list stays empty and handleUri gets null, so it returns without calling the
                // callback.
                MEDIASTORE_REQUEST_CODE -> {
                    val urls = mutableListOf<Uri>()
                    intent?.let {
                        val clipData = intent.clipData ?: return@let
                        val cnt = clipData.itemCount
                        for (i in 0 until cnt) {
                            val item = clipData.getItemAt(i) ?: continue
                            val uri = item.uri ?: continue
                            urls.add(uri)
                        }
                    }
                    handleUri(activity, urls.firstOrNull())
                }

                else -> {
                }
            }
        }
    }

    /**
     * A null activity or uri returns before any coroutine starts, and the callback is not invoked
     * here.
     */
    fun handleUri(activity: Activity?, uri: Uri?) {
        if (activity == null) {
            return
        }
        if (uri == null) {
            return
        }

        // Catches any throwable from the coroutine, for example a failure rethrown by getOrThrow
        // in processFile. For video it shows a toast and reports the message, then
        // destroyUploadMsg delivers null.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            if(uploadType == UploadType.VIDEO){
                ToastUtil.toastByData(activity, ResourceUtils.getString(activity, "r1_sdk_video_compress_failure"))
                RiverDataMonitor.getInstance().trackVideoCompressFailed(throwable.message?:"")
            }
            throwable.printStackTrace()
            LogHelper.e(TAG, "exceptionHandler:${throwable}")
            destroyUploadMsg()
        }

        if(mainScope == null){
            mainScope = MainScope()
        }

        // Runs on the main dispatcher, so the loading dialog is shown and the callback invoked on
        // the main thread, while processFile moves the file work to IO.
        mainScope?.launch(exceptionHandler) {
            if(uploadType == UploadType.VIDEO){
                showLoading(activity)
            }
            val newFile = processFile(activity, uri)
            // The result is null when the check fails or image compression fails.
            mUploadMsgForAndroid5?.onReceiveValue(if (newFile != null) arrayOf(newFile) else null)
        }
    }

    /**
     * Converts the Uri to a File, validates it and compresses it. Images return from inside the
     * image branch, so the conversion at the end applies to the video result only.
     */
    private suspend fun processFile(activity: Activity, uri: Uri): Uri? {
        return withContext(Dispatchers.IO) {
            val file = uriToFile(uri, mContext)
            val checkResult = checkFileRequire(activity, file, uri)
            if (!checkResult) {
                // Hides any loading dialog opened for a video that failed validation.
                disLoading()
                return@withContext null
            }
            val compressed = if (UploadType.VIDEO == uploadType) {
                val presetLevel: Int = VideoCompressConfigManager.getVideoConfig().getPresetLevel()
                val bitRateLevel: Int = VideoCompressConfigManager.getVideoConfig().getBitRateLevel()
                val maxBitRate = VideoCompressConfigManager.getVideoConfig().getBitRateInMbps()
                // getOrThrow turns a compression failure into an exception that the handler in
                // handleUri receives.
                compressVideo(uri, mContext, presetLevel, bitRateLevel, maxBitRate, VideoCompressCallback()).getOrThrow()
            } else {
                // A null file or a failed Luban compression yields null instead of throwing.
                if(file != null){
                    return@withContext compressPhoto(file).fold(
                        onSuccess = { compressedFile ->
                            Uri.fromFile(compressedFile)
                        },
                        onFailure = {
                            null
                        }
                    )
                }else{
                    return@withContext null
                }
            }
            return@withContext if(compressed == null){
                null
            }else{
                Uri.fromFile(compressed)
            }
        }
    }


    /**
     * Luban's get() returns a list, and only its first file is used. Any exception, including an
     * empty list, becomes a failed Result.
     */
    private suspend fun compressPhoto(photo : File): Result<File> {
        return withContext(Dispatchers.IO) {
            runCatching {
                Luban.with(mContext)
                    .load(photo)
                    .get()[0]
            }
        }
    }

    /**
     * Images always pass. A video passes only if its duration is at most maxDuration × 60000, its
     * size is at most maxSize × 1048576 bytes, and its MIME type contains "mp4". Example:
     * maxDuration 3 and maxSize 100 allow up to 180000 and 104857600.
     */
    private fun checkFileRequire(activity: Activity, file: File?, uri: Uri): Boolean {
        if (UploadType.VIDEO == uploadType) {
            val videoInfo = getVideoInfo(activity, uri)
            val videoSize = FileUtils.getFileSize(file)
            LogHelper.d(TAG, "videoSize:${videoSize}，duration：${videoInfo.duration}，mimeType:${videoInfo.mimeType}")
            if (videoInfo.duration <= (VideoCompressConfigManager.getVideoConfig().getMaxDuration() * ONE_MINUTE_TIME) &&
                videoSize <= (VideoCompressConfigManager.getVideoConfig().getMaxSize() * ONE_MB_SIZE) &&
                videoInfo.mimeType.lowercase(Locale.ROOT).contains("mp4")
            ) {
                return true
            }
            val tip = ResourceUtils.getString(activity, "r1_sdk_video_compress_require_tip")
            // The tip's format placeholders must take the size first and the duration second,
            // matching this argument order.
            val tipWithParam = String.format(tip, VideoCompressConfigManager.getVideoConfig().getMaxSize(), VideoCompressConfigManager.getVideoConfig().getMaxDuration())
            // The check runs on the IO dispatcher, so the dialog is handed to the main thread
            // instead of being shown from this thread.
            TaskExecutor.getInstance().post(Runnable { showErrorDialog(activity, tipWithParam) })
            RiverDataMonitor.getInstance().trackVideoCompressFailed(tipWithParam)
            return false
        }
        return true
    }

    private fun showErrorDialog(activity: Activity, tip: String) {
        DialogManager.getInstance().showDialog(activity, tip)
    }

    /**
     * Delivers null to each pending callback and clears it, so a later call does not invoke the
     * same callback again.
     */
    fun destroyUploadMsg() {
        if (mUploadMsg != null) mUploadMsg?.onReceiveValue(null)
        mUploadMsg = null
        if (mUploadMsgForAndroid5 != null) mUploadMsgForAndroid5?.onReceiveValue(null)
        mUploadMsgForAndroid5 = null
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
        LogHelper.i(TAG, "onReceivedTitle title=$title")
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        showProgressBar(newProgress)
        super.onProgressChanged(view, newProgress)
    }

    /**
     * The callback is stored before the dialog opens. Returning true tells the WebView that this
     * client will answer it; without an Activity it returns false.
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        mUploadMsgForAndroid5 = filePathCallback
        getActivity()?.let {
            showFAQSelectDialog(it)
            return true
        }
        return false
    }

    /**
     * Cancels the scope, which stops any pending handleUri coroutine. disLoading also cancels any
     * running video compression.
     */
    fun onDestroy() {
        mProgressBar?.visibility = GONE
        disLoading()
        mainScope?.cancel()
    }

    /**
     * Called on success as well as on failure, so it always ends any compression that is still
     * running.
     */
    fun disLoading() {
        progressDialog?.hideDialog()
        cancelCompressVideo()
    }

    /**
     * The dialog is built once with the configured color, if that color is non-empty. Later calls
     * reset the progress to 0 unless the dialog is already showing.
     */
    private fun showLoading(activity: Activity) {
        if (progressDialog == null) {
            progressDialog = SDKExactProgressDialog(activity)
            val loadingColor = VideoCompressConfigManager.getVideoConfig().getCompressLoadingColor()?.takeIf {
                it.isNotEmpty()
            }
            if (loadingColor != null) {
                progressDialog?.setProgressColor(loadingColor)
            }
        }

        if (progressDialog?.isShowing == true) {
            return
        }

        progressDialog?.updateProgress(0)
        progressDialog?.showDialog()
    }

    /**
     * Hides the bar at 100 and otherwise shows it with the current value, but only while
     * getActivity resolves to a valid Activity.
     */
    private fun showProgressBar(newProgress: Int) {
        mProgressBar?.let { progressBar ->
            if (CommonUtils.isValidActivity(getActivity())) {
                if (newProgress == 100) {
                    progressBar.visibility = GONE
                } else {
                    if (progressBar.visibility != VISIBLE) {
                        progressBar.visibility = VISIBLE
                    }
                    progressBar.progress = newProgress
                }
            }
        }
    }

    /**
     * The dialog and its listener are built on the first call only, so later calls reuse the
     * Activity captured then.
     */
    private fun showFAQSelectDialog(mActivity: Activity?) {
        if (mFAQSelectDialog == null) {
            mFAQSelectDialog = FAQSelectDialog(mContext, object : FAQSelectDialog.FAQListener {
                override fun cancelCallback() {
                    // handleUri returns at once for a null uri, so destroyUploadMsg is what
                    // delivers null to the page.
                    handleUri(mActivity, null)
                    destroyUploadMsg()
                }

                override fun openCamera() {
                    //拍照
                    mActivity?.let {
                        getPicFromCamera(it)
                    }
                    // Set after the intent is launched. The result arrives later through
                    // onActivityResult, so the value is in place before handleUri reads it.
                    uploadType = UploadType.IMAGE
                }

                override fun openAlbum() {
                    //相册
                    mActivity?.let {
                        // From Android 13 the system photo picker is used, and its result is read
                        // from clipData. Older versions use ACTION_PICK, whose result is read from
                        // intent.data.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            getPicFromMediaStore(it, false)
                        } else {
                            getPicFromAlbum(it, false)
                        }
                    }
                    uploadType = UploadType.IMAGE
                }

                override fun openAlbumForVideo() {
                    //视频
                    mActivity?.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            getPicFromMediaStore(it, true)
                        } else {
                            getPicFromAlbum(it, true)
                        }
                    }
                    uploadType = UploadType.VIDEO
                }

            })
        }
        mFAQSelectDialog?.show()
    }

    /**
     * 从相册获取照片
     */
    private fun getPicFromAlbum(activity: Activity, isVideo: Boolean) {
        // The returned Uri is read in onActivityResult under ALBUM_REQUEST_CODE, and the MIME type
        // limits the picker to images or to videos.
        val intent = Intent(Intent.ACTION_PICK)
        intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(FLAG_GRANT_WRITE_URI_PERMISSION)

        if (isVideo) {
            intent.type = "video/*"
        } else {
            intent.type = "image/*"
        }

        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE)
    }

    private fun getPicFromMediaStore(activity: Activity, isVideo: Boolean) {
        // The result comes back under MEDIASTORE_REQUEST_CODE.
        val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
        if (isVideo) {
            intent.type = "video/*"
        } else {
            intent.type = "image/*"
        }
        activity.startActivityForResult(intent, MEDIASTORE_REQUEST_CODE)
    }

    /**
     * 拍照
     */
    private fun getPicFromCamera(activity: Activity) {
        // The photo is written to a millisecond-named file in the app's external DCIM folder. Its
        // Uri is kept in contentUri, because the capture result is read from that field.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                System.currentTimeMillis().toString() + ".png")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.flags = FLAG_GRANT_WRITE_URI_PERMISSION
        contentUri = fileToUri(file, activity)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    private fun getActivity(): Activity? {
        // Unwraps at most one MutableContextWrapper level; any other context resolves to null.
        var context = mContext
        if (context is Activity) {
            return context
        }
        if (context is MutableContextWrapper) {
            context = context.baseContext
        }
        return context as? Activity
    }

    enum class UploadType {
        IMAGE,
        VIDEO
    }

    /**
     * Every terminal event hides the loading dialog, and progress is truncated to a whole percent,
     * so 42.9 shows as 42.
     */
    inner class VideoCompressCallback : VideoCompressListener {
        override fun onStart() {

        }

        override fun onSuccess(size: Long, path: String?) {
            disLoading()
        }

        override fun onFailure(failureMessage: String) {
            disLoading()
        }

        override fun onProgress(percent: Float) {
            progressDialog?.updateProgress(percent.toInt())
        }

        override fun onCancelled() {
            disLoading()
        }
    }

    companion object {
        const val TAG = "SDKWebChromeClient"

        // 从相册中选择
        private const val ALBUM_REQUEST_CODE = 0

        // 照相
        private const val CAMERA_REQUEST_CODE = 1
        // MediaStore
        private const val MEDIASTORE_REQUEST_CODE  = 2

        //最多支持 3 张
        private const val MAX_SELECTED_IMAGE_COUNT = 3

        /**
         * Milliseconds in a minute, used to scale the configured maximum video duration.
         */
        private const val ONE_MINUTE_TIME = 60000
        /**
         * Bytes in a megabyte, used to scale the configured maximum video size.
         */
        private const val ONE_MB_SIZE = 1024 * 1024

        /**
         * Checks WRITE_EXTERNAL_STORAGE for either the calling process or this app.
         */
        fun hasExternalStoragePermission(context: Context): Boolean {
            val perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return perm == PackageManager.PERMISSION_GRANTED
        }
    }
}
