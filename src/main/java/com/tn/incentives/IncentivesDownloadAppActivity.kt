/*
 * Runs an app-download task screen. It parses a task from the intent's JSON extra, shows its icon,
 * title and description, embeds a video fragment from a routed provider, and opens either the
 * installed app or a download page. While the screen is resumed, a main-thread handler polls
 * whether the task's package is installed. Once it is found, the task is posted as finished and a
 * status dialog shows the next task. A failed post sets needsRetry, and if the device is offline a
 * network listener lets onConnected retry after the connection returns.
 */
package com.tn.incentives

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.video.player.PlaybackListener
import app.video.player.VideoListCallback
import binding.DownloadAppBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.tn.incentives.bean.TaskData
import com.tn.incentives.bean.TaskStatusBean
import com.tn.lib.net.flow.doFail
import com.tn.lib.net.flow.doSuccess
import com.tn.lib.net.flow.request
import com.tn.lib.widget.toast.core.ToastController
import com.tn.module.video.api.IPopularProvider
import app.util2.PermissionCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IncentivesDownloadAppActivity : AppCompatActivity(), NetworkUtils.OnNetworkStatusChangedListener {
    private var binding: DownloadAppBinding? = null
    private var videoPlayerFragment: VideoListCallback? = null
    /**
     * Set only by the package lookup in checkDownload. Once true, polling stops and the download
     * button launches the installed app instead of opening a link.
     */
    private var packageExists = false
    /**
     * Null until the intent's JSON parses, and checkDownload and finishTask do nothing while it is
     * null.
     */
    private var taskData: TaskData? = null
    /**
     * Set after a failed request or a reply whose code is not "0", and cleared by a successful
     * reply. onConnected retries only when this flag and packageExists are both true.
     */
    private var needsRetry = false
    // package 存在性检测
    private var cachedPackageManager: PackageManager? = null
    // 延迟加载
    private val popularProviderLazy: IPopularProvider? by lazy {
        ARouter.getInstance().navigation(IPopularProvider::class.java)
    }
    override fun onDisconnected() {
    }

    /**
     * Only reached after finishTask's failure path registered this activity while offline.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        if (packageExists&&needsRetry){
            finishTask()
        }
    }

    private val logTag = "IncentivesDownloadAppAct"
    /**
     * Starts at -1 and is set to 1 by the playback end callback, so event "3" is reported only the
     * first time playback ends.
     */
    private var downloadStartTime=-1L;

    private val handler = Handler(Looper.getMainLooper())
    private val checkDownloadRunnable = Runnable { checkDownload() }

    private fun checkDownload(){
        if(packageExists){
            return
        }
        // The next check is queued before this one runs, so polling repeats every 2 seconds until
        // the package is found or the screen is paused.
        postCheckDownload(2000)
        // The lookup runs in lifecycleScope, so it is cancelled with the activity. When the
        // package is found, the tip and button switch to the open state, and later polls stop at
        // the early return.
        if (!packageExists&&taskData!=null){
            lifecycleScope.launch {
                try {
                    packageExists = checkPackageExists(applicationContext,taskData?.adDownloadPackage?:"")
                    if(packageExists){
                        showStatusText(R.string.incentives_coin_automatically)
                        binding?.tvDownload?.setText(R.string.incentives_open)
                        finishTask()
                    }else{
                        showStatusText(R.string.incentives_download_and_open)
                        binding?.tvDownload?.setText(R.string.incentives_download)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun finishTask() {
        // Returns quietly when either the task or its taskId is missing, so nothing is posted and
        // needsRetry is left unchanged.
        val taskDataTemp=taskData?:return
        val taskId=taskDataTemp.taskId?:return
        lifecycleScope.launch {
            IncentivesManager.checkPostTaskStart(taskData)
            val netResult = request { IncentivesManager.postTaskFinish(taskId) }
            netResult.doSuccess {
                // Only the code "0" counts as success. The reply's data becomes the next task
                // shown in the dialog, and event "4" is reported.
                if(it?.code=="0"){
                    binding?.tvTips?.setText(getString(R.string.incentives_coin_automatically))
                    val taskStatusBean = TaskStatusBean()
                    taskStatusBean.nextTaskData=it.data
                    taskStatusBean.taskData=taskData
                    taskStatusBean.pageId = getPageId()
                    TaskStatusDialog(this@IncentivesDownloadAppActivity,taskStatusBean).show()
                    needsRetry=false
                    IncentivesManager.reportTaskEvent("4", getPageId(), taskData)

                }else{
                    ToastController.showToast(R.string.incentives_failed)
                    needsRetry=true
                }
            }.doFail { _, _ ->
                needsRetry=true
                ToastController.showToast(R.string.incentives_failed)
                // A failure while still connected registers no listener, so onConnected never
                // retries that case.
                if (!NetworkUtils.isConnected()) {
                    NetworkUtils.registerNetworkStatusChangedListener(this@IncentivesDownloadAppActivity)
                }
            }
        }
    }
    /**
     * This constant is sent with every reported event and stored in the status bean.
     */
    private fun getPageId():Int{
        return 139
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views first: the launch below binds the task, and runs through at once when its parse ends before it suspends.
        binding = DownloadAppBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding!!.ivBack.setOnClickListener { onBackPressed() }
        // Without this extra nothing is bound, and checkDownload never queries because taskData
        // stays null.
        intent.getStringExtra("taskData")?.let { string ->
            lifecycleScope.launch {
                try {
                    // An exception from the parse or from the calls after it shows a failure toast
                    // and closes the screen.
                    taskData = TaskData.taskDataFromJson(string)
                    bindTaskData(taskData)
                    IncentivesManager.checkPostTaskStart(taskData)
                    IncentivesManager.preloadNextTask(taskData)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastController.showToast(R.string.incentives_failed)
                    finish()
                }
            }
        }

    }

    /**
     * The marquee scrolls only when the view is single-line and selected, so these settings come
     * before the text is set.
     */
    private fun showStatusText(@StringRes statusText: Int) {
        binding?.tvTips?.let {
            it.ellipsize = TextUtils.TruncateAt.MARQUEE
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.isSingleLine = true
            it.isSelected = true
            it.setText(statusText)
        }
    }

    /**
     * Runs on the IO dispatcher and caches the PackageManager in a field on first use. Any
     * exception, including a package that is not found, yields false.
     */
    private suspend fun checkPackageExists(context: Context, packageName: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val pm = cachedPackageManager ?: context.packageManager.also { cachedPackageManager = it }
            pm.getPackageInfo(packageName, 0) != null
        } catch (_: Exception) {
            false
        }
    }

    private fun bindTaskData(taskData: TaskData?) {
        this.taskData=taskData
        if(taskData==null){
            Log.e(logTag,"taskData is null")
            finish();
            return;
        }
        // Event "2" is reported on every successful bind, before the views are filled.
        IncentivesManager.reportTaskEvent("2", getPageId(), taskData)
        val tBinding=binding
        if (tBinding != null) {
            Glide.with(tBinding.ivIcon).load(taskData.adLogo).into(tBinding.ivIcon)
            tBinding.tvAppName.text=taskData.adTitle
            tBinding.tvAppDesc.text=taskData.adContent
            // The voice button starts selected. Each click passes the current selected state to
            // setVisible and only then toggles it.
            tBinding.btnVoice.isSelected=true;
            tBinding.btnVoice.setSafeClickListener {
                videoPlayerFragment?.setVisible(tBinding.btnVoice.isSelected)
                tBinding.btnVoice.isSelected=!tBinding.btnVoice.isSelected
            }
            tBinding.clDownload.setSafeClickListener {
                IncentivesManager.reportTaskEvent("5", getPageId(), taskData)
                if (packageExists) {
                    try {
                        // Any exception from getting or starting the launch intent is only logged.
                        val pm = cachedPackageManager ?: packageManager
                        val intent = pm.getLaunchIntentForPackage(taskData.adDownloadPackage?:"")
                        startActivity(intent)
                    } catch (e: Exception) {
                        Log.e("DownloadApp","打开"+taskData+".adDownloadPackage 失败，请手动打开")
                    }
                }else{
                    try {
                        // 打开广告链接
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(taskData.adLink)
                        startActivity(intent)
                        PermissionCompat.onOtherAppData()

                    } catch (e: Exception) {
                        // 失败时改用 Google Play 商店打开
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // This fallback builds a Play Store details URL from the package name
                            // and restricts it to the Play Store package. If this also fails, the
                            // only result is a log line.
                            intent.data = Uri.parse("https://play.google.com/store/apps/details?id="+(taskData.adDownloadPackage?:""))
                            intent.setPackage("com.android.vending")
                            startActivity(intent)
                            PermissionCompat.onOtherAppData()
                        } catch (e: Exception) {
                            Log.e("DownloadApp","无法打开下载页面")
                        }
                    }
                }
            }
        }


        // These are the arguments for the video fragment. Because putSerializable is used,
        // TaskData must be Serializable.
        val bundle = Bundle()
        bundle.putInt("pageType", 3)
        bundle.putString("source_for_videos", "source_from_download_app")
        bundle.putSerializable("taskData", taskData)

        // A fragment is created only when both the provider and createFragment return non-null.
        // Using replace on fl_video means a second bind swaps out the earlier fragment.
        videoPlayerFragment = popularProviderLazy?.run {
            createFragment(bundle)?.also { fragment ->
                fragment.setPlaybackListener(object : PlaybackListener {
                    override fun onEnd(){
                        super.onEnd()
                        if (downloadStartTime<0) {
                            IncentivesManager.reportTaskEvent(
                                "3",
                                getPageId(),
                                taskData
                            )
                        }
                        downloadStartTime=1
                    }
                })
                supportFragmentManager.beginTransaction().run {
                    replace(R.id.fl_video, fragment as Fragment)
                    commit()
                }
            }
        }




    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here covers a listener left behind by a failed finishTask while offline.
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
        handler.removeCallbacks(checkDownloadRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops the poll. onResume restarts it with an immediate check, so a package
        // installed while the user was away is picked up on return.
        handler.removeCallbacks(checkDownloadRunnable)
    }

    override fun onResume() {
        super.onResume()
        postCheckDownload()
    }

    /**
     * Removing the pending check first keeps at most one queued, so onResume and the
     * self-rescheduling poll never stack up.
     */
    private fun postCheckDownload(delay:Long=0L){
        handler.removeCallbacks(checkDownloadRunnable)
        handler.postDelayed(checkDownloadRunnable,delay)
    }
}
