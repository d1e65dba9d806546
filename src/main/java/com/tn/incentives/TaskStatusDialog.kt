/*
 * Shows the result of a finished incentive task: a status title, the coins earned, and either a
 * recommended next task with a reject option or one button back to the task centre. onCreate
 * styles the window, fills the views from TaskStatusBean, and wires the buttons to
 * IncentivesManager to report events and open the next task's deeplink or the task page. It also
 * plays a one-shot coin GIF that swaps to a static coin when it ends. At the end it reports a
 * status event: "6" when a next task exists and "7" otherwise.
 */
package com.tn.incentives

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tn.incentives.bean.TaskStatusBean
import com.bumptech.glide.load.resource.gif.GifDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class TaskStatusDialog(context: Context, private val taskStatus: TaskStatusBean) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.incentives_dialog_task_status)
        // Taps outside the dialog do not close it, so the user must use one of its buttons.
        setCanceledOnTouchOutside(false)
        window?.let {
            it.setWindowAnimations(R.style.incentives_dialog_center_anim)
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawableResource(R.color.transparent)
            val lp: WindowManager.LayoutParams = it.attributes
            // Full screen width, full height and a transparent background make the window a
            // see-through overlay with the layout centred on it.
            lp.width = ScreenUtils.getScreenWidth()
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }

        // For allDdl "1,0" or "0,1", the bean's status text is replaced with the watch-and-click
        // reward string before it is shown.
        if (taskStatus.allDdl == "1,0" || taskStatus.allDdl == "0,1") {
            taskStatus.taskStatus = context.getString(R.string.incentives_watch_click_reward)
        }

        // With no status text, the title keeps whatever text the layout gives it.
        if (!taskStatus.taskStatus.isNullOrEmpty()) {
            val title = findViewById<TextView>(R.id.tv_status)
            title.text = taskStatus.taskStatus
        }
        val coinText = findViewById<TextView>(R.id.tv_coin)
        // A missing taskData or coins value is shown as 0.
        coinText.text = context.getString(R.string.incentives_add, taskStatus.taskData?.coins?: 0)

        val rejectText = findViewById<TextView>(R.id.tv_reject)
        val nextTv = findViewById<TextView>(R.id.tv_next_task)

        // The next-task branch shows the next task's popup text and the reject link. Without a
        // next task, the reject link is hidden and the button moves down.
        if (taskStatus.nextTaskData != null) {
            //有推荐任务.
            nextTv.text = taskStatus.nextTaskData?.popupText
            rejectText.visibility = View.VISIBLE
        } else {
            //无推荐任务.
            if (taskStatus.taskStatus.isNullOrEmpty()) {
                // With no status text, the button reads "back to centre"; otherwise it uses
                // btnText from the bean.
                nextTv.text = context.getString(R.string.incentives_back_canter)
            } else {
                nextTv.text = taskStatus.btnText
            }
            val layoutParams = nextTv.layoutParams as ConstraintLayout.LayoutParams
            // Changes the existing layout params in place to add a 27dp top margin; it only
            // matters when the reject link is gone.
            layoutParams.topMargin = SizeUtils.dp2px(27f)

            rejectText.visibility = View.GONE
        }
        //点击下一个任务，或者返回任务中心.
        nextTv.setSafeClickListener {
            // With no next task, the button opens the task page and then closes the dialog.
            if (taskStatus.nextTaskData == null) {
                goBack()
                dismissDialog()
                return@setSafeClickListener
            }

            // Reports event "1" for the current task before the next task is opened.
            IncentivesManager.reportTaskEvent("1", taskStatus.pageId, taskStatus.taskData)

            val nextTaskData = taskStatus.nextTaskData
            if (nextTaskData != null) {
                //下一个任务.
                val activity = findActivity() as AppCompatActivity?
                if (activity != null) {
                    // lifecycleScope ties the work to the activity's lifecycle. If no activity is
                    // found, nothing is launched and the dialog stays open.
                    activity.lifecycleScope.launch {
                        flowOf(nextTaskData)
                            .map {
                                val deeplink = it.deeplink
                                // Clears the deeplink on the shared nextTaskData object, so the
                                // JSON put into the query does not carry the link again. The
                                // change stays on taskStatus after this tap.
                                it.deeplink = ""
                                // If parsing or serialising throws, the value becomes null and no
                                // page is opened, but the dialog is still dismissed.
                                val uri = try {
                                    Uri.parse(deeplink).buildUpon()
                                        .appendQueryParameter("taskData", GsonUtils.toJson(it)).build()
                                } catch (e: Exception) {
                                    null
                                }
                                uri?.toString()
                            }
                            .flowOn(Dispatchers.IO)
                            .onEach {
                                it?.let { deeplink ->
                                    IncentivesManager.openWebPage(activity, deeplink)
                                }
                            }
                            .flowOn(Dispatchers.Main)
                            .collect()
                        // Runs only after collect finishes, so the dialog closes after the page
                        // open has been requested.
                        dismissDialog()
                    }
                }
            }
        }

        // The close button only dismisses; unlike reject, it never opens the task page.
        findViewById<View>(R.id.btn_close).setOnClickListener {
            if (taskStatus.taskData?.ddlType == 129 || taskStatus.taskData?.ddlType == 130) {
                dismiss()
            } else {
                //关闭Dialog.
                dismissDialog()
            }
        }

        // Reject skips the recommended task: it goes back to the task page and closes the dialog.
        rejectText.setOnClickListener {
            goBack()
            dismissDialog()
        }

        val coinAnimView = findViewById<ImageView>(R.id.iv_coin_anim)
        val coinView = findViewById<ImageView>(R.id.iv_coin)
        coinView.setOnClickListener {
            val layoutParams = coinView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = layoutParams.width - 2
            // Each tap shrinks the coin by 2 px in width and recomputes the height at a 289:290
            // ratio, e.g. width 290 becomes 288 and height becomes round(288*289/290) = 287.
            layoutParams.height = (1f * layoutParams.width * 289/290).roundToInt()
            coinView.layoutParams = layoutParams
        }
        // Deferred with post, so the load runs on a later main-thread pass rather than inside
        // onCreate.
        coinAnimView.post {
            Glide.with(coinAnimView).load(R.drawable.incentives_guide_coin_video)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource is GifDrawable) {
                            // A loop count of 1 makes the GIF play once, so onAnimationEnd fires
                            // and the static coin can take its place.
                            resource.setLoopCount(1)
                            // 播放结束后隐藏动画，显示静态金币.
                            resource.registerAnimationCallback(object : AnimationCallback() {
                                override fun onAnimationEnd(drawable: Drawable) {
                                    super.onAnimationEnd(drawable)
                                    // Unregistering inside the callback lets the swap run once and
                                    // drops the drawable's reference to this callback.
                                    resource.unregisterAnimationCallback(this)
                                    coinAnimView.visibility = View.GONE
                                    coinView.visibility = View.VISIBLE
                                }
                            })
                        }
                        // Returning false lets Glide still put the drawable into coinAnimView;
                        // true would stop the target from being set.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false passes the failure on to Glide's normal handling for the
                        // target.
                        return false
                    }
                })
                .into(coinAnimView)
        }

        //上报任务弹窗完成任务事件.
        IncentivesManager.reportTaskStatusEvent(
            if (taskStatus.nextTaskData == null) "7" else "6",
            taskStatus.pageId,
            taskStatus
        )
    }

    /**
     * Unwraps at most one ContextWrapper level: an Activity directly, or a wrapper whose base is
     * an Activity. Anything deeper gives null. The Activity check must come first because an
     * Activity is itself a ContextWrapper.
     */
    private fun findActivity(): Activity? {
        val ctx = context
        when {
            ctx is Activity -> return ctx
            ctx is ContextWrapper -> return ctx.baseContext as? Activity
        }
        return null
    }
    private fun dismissDialog() {
        dismiss()
    }

    /**
     * Opens the task page with the found activity, which may be null.
     */
    private fun goBack() {
        IncentivesManager.openTaskPage(findActivity())
    }
}
