/*
 * Shows gold-coin guide bubbles over anchor icons, one at a time, and defers them while the screen
 * is paused. Each public show method checks its limits, wraps the work in a GoldGuideTask, and
 * either queues it while paused or runs it at once. A running task checks login state, resolves
 * the text and goes through createFloatView. createFloatView marks the manager busy and shows a
 * GoldFloatView 500 ms later. That view's DismissCallback frees the busy flag. All steps share the
 * singleton fields enabled, displaying, taskQueue, currentTask and currentFloatView.
 */
package gold.guide

import logging.Logger
import android.content.Context
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.tn.module.syritro.SyriTroString
import com.tn.module.syritro.config.SyriTroConfigManager

/**
 * 引流弹窗
 */
object GoldGuideManager {
    /**
     * Holds at most one task: enqueueTask clears the list before adding, so only the latest
     * request made while paused survives.
     */
    private val taskQueue = mutableListOf<GoldGuideTask>()
    /**
     * Starts true. It is false between onPause and onResume.
     */
    private var enabled = true
    /**
     * Busy flag. It is set when a bubble is scheduled, cleared when the current view dismisses or
     * runTask replaces it, and checked to drop overlapping requests.
     */
    private var displaying = false
    private var currentTask: GoldGuideTask? = null
    private var currentFloatView: GoldFloatView? = null

    /**
     * 验证是否登录
     */
    private fun checkLoggedIn(): Boolean {
        return SyriTroConfigManager.shouldShowEntry()
    }

    private val userRandomAwardCount: Int
        get() = GoldGuideStorage.userRandomAward
    private val userRandomAwardLimit: Int
        get() = GoldGuideStorage.userRandomAwardLimit
    private val userRandomAwardLastShow: Long
        get() = GoldGuideStorage.userRandomAwardLashShow
    /**
     * 随机奖励引导配置
     */
    val canShowRandomAward: Boolean
        get() = !isLimitReached(userRandomAwardCount, userRandomAwardLimit, userRandomAwardLastShow)

    private val userWithdrawCount: Int
        get() = GoldGuideStorage.userRealizationWithdraw
    private val userWithdrawLimit: Int
        get() = GoldGuideStorage.userRealizationWithdrawLimit
    private val userWithdrawLastShow: Long
        get() = GoldGuideStorage.userRealizationWithdrawLastShow

    /**
     * 立即提现吧引导配置
     */
    val canShowWithdraw: Boolean
        get() = !isLimitReached(userWithdrawCount, userWithdrawLimit, userWithdrawLastShow)

    private val visitorAwardCount: Int
        get() = GoldGuideStorage.visitorAward
    private val visitorAwardLimit: Int
        get() = GoldGuideStorage.visitorAwardLimit
    private val visitorAwardLastShow: Long
        get() = GoldGuideStorage.visitorAwardLashShow
    /**
     * 游客奖励引导配置
     */
    val canShowVisitorAward: Boolean
        get() = !isLimitReached(visitorAwardCount, visitorAwardLimit, visitorAwardLastShow)

    // ====================== 新用户奖励引导 ======================

    /**
     * 显示新用户奖励引导
     */
    fun showNewUserAward(icon: View, gold: Int) {
        // Unlike the other show methods, this one has no limit check and writes no counters. The
        // text is formatted with the gold amount.
        val task = GoldGuideTask {
            if (!isEnabled) {
                Logger.debug("GoldGuideManager", "showNewUserAward return")
                return@GoldGuideTask
            }
            if (!checkLoggedIn()) {
                Logger.debug("GoldGuideManager", "showNewUserAward User not logged in")
                return@GoldGuideTask
            }
            val context = icon.context
            val guideAward = context?.getString(SyriTroString.guide_gold_award, gold.toString())
            if (guideAward != null) {
                showFloatViewWithText(icon, guideAward)
            }
        }
        Logger.debug("GoldGuideManager", "showNewUserAward")
        // While paused, the task replaces any earlier queued one. Otherwise it runs now.
        if (enqueueTask(task)) return
        runTask(task)
    }

    // ====================== 随机奖励引导 ======================

    /**
     * 显示随机奖励引导
     */
    fun showRandomAward(icon: View) {
        // Limits are checked when the request is made, not again when a queued task later runs.
        if(!canShowRandomAward){return}
        val task = GoldGuideTask {
            if (!checkLoggedIn()) {
                Logger.debug("GoldGuideManager", "showRandomAward User not logged in")
                return@GoldGuideTask
            }
            if (!isEnabled) {
                Logger.debug("GoldGuideManager", "showRandomAward return")
                return@GoldGuideTask
            }
            resolveSloganAndShow(icon, SyriTroString.guide_gold_more)
            // The counter and last-shown time are written after the show attempt, whether it
            // scheduled a bubble or returned null because another one was busy.
            GoldGuideStorage.incrementUserRandomAward()
            GoldGuideStorage.markUserRandomAwardShown()
        }
        Logger.debug("GoldGuideManager", "showRandomAward")
        if (enqueueTask(task)) return
        runTask(task)
    }

    // ====================== 提现吧引导 ======================

    /**
     * 显示立即提现吧引导
     */
    fun showUserWithdraw(icon: View, surplus: Int) {
        Logger.debug("GoldGuideManager", "showUserWithdraw start")
        if(!canShowWithdraw){return}
        val task = GoldGuideTask {
            if (!checkLoggedIn()) {
                Logger.debug("GoldGuideManager", "showUserWithdraw User not logged in")
                return@GoldGuideTask
            }
            if (!isEnabled) {
                Logger.debug("GoldGuideManager", "showUserWithdraw return")
                return@GoldGuideTask
            }
            // Example: surplus 3 formats the no-withdraw text with "3". A surplus of 0 or less
            // uses the plain withdraw text.
            val sloganText = if (surplus > 0) {
                icon.context.getString(SyriTroString.guide_gold_no_withdraw, surplus.toString())
            } else {
                icon.context.getString(SyriTroString.guide_gold_withdraw)
            }
            showFloatViewWithText(icon, sloganText)
            GoldGuideStorage.incrementUserWithdraw()
            GoldGuideStorage.markUserWithdrawShown()
        }
        Logger.debug("GoldGuideManager", "showUserWithdraw")
        if (enqueueTask(task)) return
        runTask(task)
    }

    // ====================== 游客奖励引导 ======================

    /**
     * 显示游客获得金币
     */
    fun showVisitorAward(icon: View) {
        if(!canShowVisitorAward){return}
        val task = GoldGuideTask {
            // For a logged-in user, the visitor guide is recorded as shown without displaying
            // anything. This raises the count and blocks it for the rest of today.
            if (checkLoggedIn()) {
                Logger.debug("GoldGuideManager", "User logged in")
                GoldGuideStorage.incrementVisitorAward()
                GoldGuideStorage.markVisitorAwardShown()
                return@GoldGuideTask
            } else if (!isEnabled) {
                Logger.debug("GoldGuideManager", "showVisitorAward return")
                return@GoldGuideTask
            }
            resolveSloganAndShow(icon, SyriTroString.guide_visitor_award)
            GoldGuideStorage.incrementVisitorAward()
            GoldGuideStorage.markVisitorAwardShown()
        }
        Logger.debug("GoldGuideManager", "showVisitorAward")
        if (enqueueTask(task)) return
        runTask(task)
    }

    /**
     * 批量设置展示上限配置
     *
     * 仅当对应参数不为 null 时覆盖；传 null 则保持原值。
     * 若需一次性仅修改其中一到两个项，可只传对应入参，其余传 null。
     */
    fun setAwardLimits(random: Int?, withdraw: Int?, visitor: Int?) {
        // Values are stored as given. A limit of 0 blocks that guide from the start, since counts
        // begin at 0.
        random?.let { GoldGuideStorage.userRandomAwardLimit = it }
        withdraw?.let { GoldGuideStorage.userRealizationWithdrawLimit = it }
        visitor?.let { GoldGuideStorage.visitorAwardLimit = it }
    }

    // ====================== 生命周期 ======================

    fun onPause() {
        Logger.debug("GoldGuideManager", "onPause")
        // Disabling first makes new tasks and pending delayed displays defer. The visible bubble
        // is then hidden through its handler, which also fires its dismiss callback.
        // currentFloatView itself is kept.
        enabled = false
        if (currentFloatView != null) {
            Logger.debug("GoldGuideManager", "lastPopupWindow hide")
            currentFloatView?.hideNow()
        }
    }

    fun onResume() {
        Logger.debug("GoldGuideManager", "onResume")
        enabled = true
        // Runs the queued task directly rather than through runTask, so currentTask is not updated
        // and no visible view is hidden first.
        runNextTask()
    }

    private val isEnabled: Boolean
        get() = enabled

    private fun enqueueTask(task: GoldGuideTask): Boolean {
        if (!isEnabled) {
            // Clearing first keeps the queue at one entry. A true result tells the caller not to
            // run the task itself.
            taskQueue.clear()
            taskQueue.add(task)
            Logger.debug("GoldGuideManager", "addQueue:${task.hashCode()}")
            return true
        }
        return false
    }

    private fun runNextTask() {
        if (taskQueue.isEmpty()) {
            Logger.debug("GoldGuideManager", "Tasks not performed")
            return
        }
        // Removing before execute leaves the queue empty while the task runs, so anything the task
        // enqueues is kept.
        taskQueue.removeAt(0).execute()
    }

    private fun runTask(task: GoldGuideTask) {
        // Recorded so createFloatView can queue this task again if it finds the manager paused.
        currentTask = task
        // A new request replaces a visible bubble. The old one is hidden asynchronously and the
        // busy flag is released at once, so the new task is not refused.
        if (currentFloatView?.isShowing == true) {
            currentFloatView?.hideNow()
            currentFloatView = null
            displaying = false
        }
        task.execute()
    }

    // ========== 辅助方法 ==========

    private fun isLimitReached(count: Int, limit: Int, lastShow: Long): Boolean {
        // Example: count 2, limit 5 and a last show yesterday gives false. Count 5 with limit 5
        // gives true whatever the date.
        if (isLimitExceeded(count, limit)) return true
        if (isShownToday(lastShow)) return true
        return false
    }

    private fun isLimitExceeded(count: Int, limit: Int): Boolean {
        if (count >= limit) {
            Logger.debug("GoldGuideManager", "Display upper limit")
            return true
        }
        return false
    }

    private fun isShownToday(lastShow: Long): Boolean {
        // Zero or less means never shown, which is the storage default.
        if (lastShow <= 0) return false
        val today = TimeUtils.isToday(lastShow)
        if (today) {
            Logger.debug("GoldGuideManager", "It has been shown today")
            return true
        }
        return false
    }

    private fun resolveSloganAndShow(icon: View, resId: Int): GoldFloatView? {
        // Requests arriving while a bubble is scheduled or visible are dropped, not queued.
        if (displaying) {
            Logger.debug("GoldGuideManager", "PopupWindow is being displayed")
            return null
        }
        val context: Context? = icon.context
        val text = context?.getString(resId)
        currentFloatView = createFloatView(icon, text)
        return currentFloatView
    }

    private fun showFloatViewWithText(icon: View, text: String?): GoldFloatView? {
        if (displaying) {
            Logger.debug("GoldGuideManager", "PopupWindow is being displayed")
            return null
        }
        currentFloatView = createFloatView(icon, text)
        return currentFloatView
    }

    private fun createFloatView(icon: View?, text: String?): GoldFloatView? {
        // A view is created even while disabled, but in that case it is never shown.
        val view = if (icon != null && icon.context != null) {
            GoldFloatView(icon.context)
        } else null
        if (icon != null) {
            if (isEnabled) {
                displaying = true // 开始展示前标记忙碌
                val floatView = view
                // Showing waits 500 ms. enabled is checked again inside because onPause may run in
                // the meantime.
                icon.postDelayed({
                    if (isEnabled) {
                        displayFloatView(floatView, icon, text)
                    } else {
                        // Paused meanwhile: show the same text again on onResume.
                        displaying = false
                        if (taskQueue.isEmpty()) {
                            enqueueTask(GoldGuideTask { showFloatViewWithText(icon, text) })
                        }
                    }
                }, 500)
            } else {
                // Already paused: the task being run is queued for onResume and cleared as
                // current, and the returned view is never shown.
                currentTask?.let { enqueueTask(it) }
                Logger.debug("GoldGuideManager", "Do not display")
                currentTask = null
            }
        }
        return view
    }

    private fun displayFloatView(floatView: GoldFloatView?, icon: View, text: String?) {
        floatView?.show(icon, text, object : DismissCallback {
            override fun dismiss() {
                // A view replaced in runTask is dismissed later; only the current view frees the flag.
                if (currentFloatView === floatView) {
                    displaying = false // 关闭后释放忙碌状态
                }
            }
        })
    }
}
