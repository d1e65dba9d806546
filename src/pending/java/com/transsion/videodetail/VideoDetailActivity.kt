/*
 * A routed screen receives a subject's launch options as injected route fields and hosts one
 * StreamDetailFragment that carries them as arguments. onCreate injects the fields before the
 * superclass runs, and loadData creates the fragment or reuses the one already registered under a
 * fixed tag, so it is not added twice. retryLoadData takes that same path again once the network
 * is back. After the root view is laid out, the member API is preloaded.
 */
package com.transsion.videodetail

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.lib.util.networkinfo.NetworkUtil
import com.transsion.baselib.report.RoomActivityLifecycleCallbacks
import com.transsion.baseui.activity.BaseNewActivity
import com.transsion.memberapi.IMemberApi
import databinding.VideoDetailBinding

@Route(path = "/playvideo/detail")
class VideoDetailActivity : BaseNewActivity<VideoDetailBinding>() {
    @JvmField
    @Autowired
    var subjectId: String? = null
    @JvmField
    @Autowired
    var opsType: String? = null
    //强制自动下载
    @JvmField
    @Autowired(name = "autoDownload")
    var autoDownload = false
    //强制自动播放
    @JvmField
    @Autowired(name = "autoPlay")
    var autoPlay = false

    @JvmField
    @Autowired(name = "resourceId")
    var resourceId: String? = null


    @JvmField
    @Autowired(name = "module_name")
    var moduleName: String? = null

    //预加载id
    @JvmField
    @Autowired(name = "yy_preload_id")
    var yyPreloadId: Int = 0

    //季
    @JvmField
    @Autowired(name = "season")
    var season: Int = 0

    //集
    @JvmField
    @Autowired(name = "episode")
    var episode: Int = 0
    /**
     * Once this is set, loadData returns early, so the fragment is built at most once per activity
     * instance.
     */
    var videoDetailFragment: Fragment? = null

    companion object {}

    override fun getTitleText(): String {
        return ""
    }

    override fun initListener() {

    }

    override fun initView() {
        showContentView()
    }

    override fun initData() {

    }

    override fun isNeedLoading(): Boolean = true

    override fun isNeedToolbar(): Boolean = false


    override fun loadData() {
        // This guard keeps repeated calls, such as from retryLoadData, from building another
        // fragment.
        if (videoDetailFragment != null) {
            return
        }
        // After recreation the fragment manager restores the fragment under its tag, so it is
        // looked up first; otherwise a fresh instance would replace the restored one and lose its
        // state.
        videoDetailFragment = supportFragmentManager.findFragmentByTag("VideoDetailFragment")
        if (videoDetailFragment == null) {
            videoDetailFragment = supportFragmentManager.beginTransaction().run {
                val videoDetailFragment = StreamDetailFragment.newInstance().apply {
                    // Each injected field is copied under its own key; unset values pass as null,
                    // false or 0.
                    val b = Bundle().apply {
                        putString("id", subjectId)
                        putString("ops", opsType)
                        putBoolean("auto_download", autoDownload)
                        putBoolean("auto_play", autoPlay)
                        putString("auto_play_resource_id", resourceId)
                        putString("module_name", moduleName)
                        putInt("yy_preload_id", yyPreloadId)
                        putInt("season", season)
                        putInt("episode", episode)
                    }
                    arguments = b
                }
                replace(com.transsion.moviedetail.R.id.container, videoDetailFragment, "VideoDetailFragment")
                // Allowing state loss lets the commit proceed even if the activity state was
                // already saved, instead of throwing.
                commitAllowingStateLoss()
                videoDetailFragment
            }
        }

    }

    override fun getViewBinding(): VideoDetailBinding = VideoDetailBinding.inflate(layoutInflater)

    override fun getPageName(): String = "subjectdetail"

    override fun isChangeStatusBar(): Boolean {
        return true
    }

    override fun isMonitorNetworkState(): Boolean = true

    override fun isStatusDark(): Boolean = false

    override fun isTranslucent(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the route fields are already set when the
        // superclass's creation work runs.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        RoomActivityLifecycleCallbacks.trackActivity(3,this)
    }

    override fun retryLoadData() {
        // The error view is hidden first. With a connection, loading is shown and loadData runs
        // again, returning at once if the fragment already exists; without one, the network error
        // view is shown again.
        hideErrorView()
        if (NetworkUtil.isConnected()) {
            showLoading()
            loadData()
        } else {
            showNetErrorView()
        }
    }


    override fun setView() {
        super.setView()
        // Posting defers the preload until the root view's queued work runs, after setView has
        // returned.
        mViewBinding.root.post {
            warmUpMemberApi()
        }

    }

    fun warmUpMemberApi(){
        // The member service is looked up through the router and told to preload.
        ARouter.getInstance().navigation(IMemberApi::class.java).preload(0.0F)
    }

    override fun statusColor(): Int {
        return com.tn.lib.widget.R.color.black
    }


}
