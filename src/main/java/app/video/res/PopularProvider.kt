/*
 * Serves the video module to other modules through ARouter: it creates video list fragments,
 * stores configuration strings, sets up the player, and clears or measures the video cache. Each
 * created fragment is kept only through a WeakReference, so the list never keeps a fragment alive
 * and status updates reach just those still in memory. init chooses the player's render view and
 * settings from the device's hardware name and memory, and needs AppContextHolder.application to
 * be set first. The tab index is read and written through GuideManager.displayState.
 */
package app.video.res

import logging.Logger2
import android.content.Context
import android.os.Build
import android.os.Bundle
import app.video.CpuBlacklist
import app.video.VideoQualityManager as VideoConfigManager
import app.video.player.QualitySelector
import app.video.player.VideoListCallback
import app.video2.VideoCacheManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.FileUtils
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.video.api.IPopularProvider
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.loader.LoaderFactory
import com.tn.module.video.quality.VideoQualityManager
import com.tn.module.video.util.VideoAppUtils
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import java.lang.ref.WeakReference
import java.util.Locale
import player.PlayerFactory

@Route(path = "/popular/provider")
class PopularProvider : IPopularProvider {
    // Created fragments, held through WeakReference
    private val fragmentRefs = mutableListOf<WeakReference<VideoListCallback>>()

    override fun getCurrentIndex(): Int {
        return GuideManager.displayState
    }

    override fun createFragment(arguments: Bundle): VideoListCallback {
        // Create a Fragment with needed parameters
        val videoListFragment = VideoListFragment.newInstance(arguments)
        // 将 Fragment 包装在 WeakReference 中并存储
        fragmentRefs.add(WeakReference(videoListFragment))
        return videoListFragment
    }

    /**
     * Only forwards both strings unchanged to VideoConfigManager's setters.
     */
    override fun reportEvent(qualityConfigStr: String, cpuConfigStr: String) {
        VideoConfigManager.setPopularConfig(qualityConfigStr)
        VideoConfigManager.setSingleCpuConfig(cpuConfigStr)
    }

    override fun init(context: Context?) {
        val application = AppContextHolder.application
        // Without the Application from AppContextHolder.initPlayer, init stops here, so neither
        // the cache nor the player is set up.
        if (application == null) {
            Logger2.logger.log("PopularProvider", "application is null")
            return
        }
        // The high-memory flag is updated only when a context is given, before isHighMemoryDevice
        // is checked below.
        if (context != null) {
            VideoAppUtils.updateHighMemoryFlag(context)
        }
        Logger2.logger.log("PopularProvider", "player init---------->")
        VideoCacheManager.init(application, false)
        var isSingleCpu = false
        val singleCpuList = VideoConfigManager.getSingleCpuList()
        val hardware = Build.HARDWARE.lowercase(Locale.ROOT)
        // Matches in both directions and ignores case: hardware "abc1" matches a list entry "abc",
        // and hardware "abc" matches an entry "abc1".
        for (cpu in singleCpuList) {
            val cpuReg = cpu.lowercase(Locale.ROOT)
            if (hardware.contains(cpuReg) || cpuReg.contains(hardware)) {
                isSingleCpu = true
                break
            }
        }

        // Single-CPU or non-high-memory devices get the true/50 arguments, using SurfaceView only
        // on blacklisted hardware; all other devices get TextureView with false/500.
        if (isSingleCpu || !VideoAppUtils.isHighMemoryDevice()) {
            if (CpuBlacklist.isBlacklistedHardware()) {
                PlayerFactory.create(
                    application,
                    PlayerConfig.Type.PLAYER_EXO,
                    PlayerConfig.Render.SURFACE_VIEW,
                    true,
                    true,
                    50
                )
            } else {
                PlayerFactory.create(
                    application,
                    PlayerConfig.Type.PLAYER_EXO,
                    PlayerConfig.Render.TEXTURE_VIEW,
                    true,
                    true,
                    50
                )
            }
        } else {
            PlayerFactory.create(
                application,
                PlayerConfig.Type.PLAYER_EXO,
                PlayerConfig.Render.TEXTURE_VIEW,
                false,
                true,
                500
            )
        }
    }

    // The video's new status (e.g. favourite) for every live list page.
    override fun setSelectedQuality(userId: String, status: Int) {
        // Collected references return null from get() and are skipped, so only fragments still in
        // memory receive the update.
        for (fragmentRef in fragmentRefs) {
            val fragment = fragmentRef.get()
            fragment?.updateVideoStatus(userId, status)
        }
    }

    override fun refresh() {
        // Clears the video cache folder (the cache settings page's clear action).
        FileUtils.deleteAllInDir(VideoCacheManager.cache?.directory)
    }

    override fun setTabIndex(index: Int) {
        GuideManager.displayState = index
    }

    override fun addVideos(urlList: List<AfVideoInfo>) {
        LoaderFactory.createLoader(333).load(urlList, 1)
    }

    /**
     * Returns the com.tn quality manager singleton, not the app.video VideoConfigManager used by
     * reportEvent and init.
     */
    override fun getPlayerConfig(): QualitySelector {
        return VideoQualityManager.getInstance()
    }

    override fun getPlaybackPosition(): Long {
        // The size of the video cache folder (added to the cache settings page's total).
        return FileUtils.getLength(VideoCacheManager.cache?.directory)
    }
}
