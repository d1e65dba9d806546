package com.talriza.chat.collect.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.talriza.chat.collect.viewmodel.AggregatePageViewModel
import java.io.Serializable
import com.talriza.chat.collect.common.bean.AfMusicColletInfo as CollectMusicInfo
import com.talriza.chat.ui.activity.home.bean.AfMusicColletInfo as VideoMusicInfo

/**
 * The sound page: the aggregate page of one music (its preview player, its videos and "use this
 * sound"). It takes the same "intent_info" extra as AggregatePageActivity; video lists hosted
 * here stop its player and report its music id.
 */
class MusicCollectActivity : AggregatePageActivity() {

    companion object {
        // The extra AggregatePageActivity reads its info from.
        private const val EXTRA_INFO = "intent_info"

        @JvmStatic
        fun launch(context: Context?, info: Serializable?) {
            if (context == null || info == null) return
            val intent = Intent(context, MusicCollectActivity::class.java)
            intent.putExtra(EXTRA_INFO, toPageInfo(info))
            // A context that is not an Activity needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * The page reads the collect bean; the copy that videos carry (music_detail) has the same
         * JSON fields, so it is converted through them.
         */
        private fun toPageInfo(info: Serializable): Serializable {
            if (info !is VideoMusicInfo) return info
            val gson = Gson()
            return gson.fromJson(gson.toJson(info), CollectMusicInfo::class.java)
        }

        @JvmStatic
        fun start(context: Context?, info: Serializable?) {
            launch(context, info)
        }
    }

    /** Pauses the music preview of this page (before a video of the list plays). */
    fun stopPlayer() {
        ViewModelProvider(this)[AggregatePageViewModel::class.java].pauseMusic()
    }

    /** The id of the page's music, for statistics when a video carries none. */
    fun getStatMusicId(): String? {
        return when (val info = intent?.getSerializableExtra(EXTRA_INFO)) {
            is CollectMusicInfo -> info.music_id
            is VideoMusicInfo -> info.music_id
            else -> null
        }
    }
}
