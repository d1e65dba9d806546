/*
 * Plays one video URL in a rounded TextureView, using the player held by the editorContext of an
 * activity-scoped MvCutMainViewModel. newInstance puts the URL into the arguments. onCreateView
 * inflates the layout, finds the TextureView and starts the player on it. onPause and onResume
 * pause and resume the player, and onDestroyView releases it. Because the view model belongs to
 * the activity, other fragments of that activity share it and its editorContext.
 */
package com.talriza.chat.camera.mvcut.crop

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.vm.MvCutMainViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModelFactory
import com.talriza.chat.net.R
import app.dialog3.RoundedOutlineProvider

class MvCutCropFragment : BaseFragment() {
    companion object {
        /**
         * The URL travels in the arguments under "key_video_url", so it is kept when the fragment
         * is recreated. initPlayer reads it back with the same key.
         */
        fun newInstance(url: String): MvCutCropFragment {
            return MvCutCropFragment().apply {
                arguments = Bundle().apply {
                    putString("key_video_url", url)
                }
            }
        }
    }

    private lateinit var textureView: TextureView

    private val cropViewModel: MvCutMainViewModel by activityViewModels { MvCutViewModelFactory(requireActivity()) }

    override fun getClsName(): String = "${MvCutCropFragment::class.java.simpleName}"

    override fun shouldTrackPv(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(2131558698, container, false)
        textureView = rootView.findViewById(R.id.mv_video_player) as TextureView
        // Must run after textureView is assigned, because initPlayer uses that lateinit field
        // first.
        initPlayer()
        return rootView
    }

    private fun initPlayer() {
        // Corner radius of 4dp, truncated to whole pixels. For example, at density 2.625 the value
        // 10.5 becomes 10.
        textureView.outlineProvider = RoundedOutlineProvider(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                Resources.getSystem().displayMetrics
            ).toInt().toFloat()
        )
        // The outline only clips drawing when clipToOutline is true.
        textureView.clipToOutline = true
        cropViewModel.editorContext.player.initPlayer(requireContext(), textureView)
        // When no URL argument is present, the player is initialized but nothing is played.
        arguments?.getString("key_video_url")?.let {
            cropViewModel.editorContext.player.playUrl(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released here because the TextureView it was bound to is going away. A newly created
        // view calls initPlayer again.
        cropViewModel.editorContext.player.release()
    }

    override fun onPause() {
        super.onPause()
        cropViewModel.editorContext.player.pause()
    }

    override fun onResume() {
        super.onResume()
        cropViewModel.editorContext.player.resume()
    }
}
