/*
 * Drives a short start animation that shows a default sticker and then clears it. tryPrepare arms
 * the sequence once by setting startCount to 1. The next startAnimation with a view model moves
 * the count to 2, loads the default sticker on an io thread, selects it on the main thread, and
 * ticks a 1200 ms interval twice. The second tick, about 2400 ms in, calls stopAnimation, which
 * disposes both subscriptions, deselects the sticker, resets the count and reports the end.
 */
package com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl

import anim.StickerAnimCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import app.sticker4.StickerViewModel

/**
 *
 * @desc 贴纸开头动画逻辑
 */
class StickerStartAnimImpl {
    companion object StickerStartAnimCompanion {

    }

    private var preparing: AtomicBoolean = AtomicBoolean(false)
    private var timerDisposable: Disposable? = null
    private var stickerDisposable: Disposable? = null
    private var listener: StickerAnimCallback? = null
    private val startCount = AtomicInteger(0)
    private val started = AtomicBoolean(false)

    private fun clearDisposable() {
        if (stickerDisposable?.isDisposed == false) {
            stickerDisposable?.dispose()
        }
        if (timerDisposable?.isDisposed == false) {
            timerDisposable?.dispose()
        }
    }

    /**
     * Disposables are always cleared. The deselect, count reset and onEnd run only if started was
     * true or a first start is still pending, so a repeated call does nothing more.
     */
    fun stopAnimation(viewModel: StickerViewModel?) {
        clearDisposable()
        if (started.getAndSet(false) || startCount.get() == 2) {
            viewModel?.selectSticker(null)
            startCount.set(0)
            listener?.onAnimationEnd()
        }
    }

    fun tryPrepare(): Boolean {
        // Only the first call on an instance ever returns true, because preparing is never set
        // back to false.
        return if (preparing.compareAndSet(false, true)) {
            startCount.set(1)
            true
        } else {
            false
        }
    }

    fun startAnimation(
        viewModel: StickerViewModel?,
        listener: StickerAnimCallback?
    ) {
        this.listener = listener
        if (viewModel == null) {
            return
        }
        // getAndAdd returns the old count, so only a start that follows tryPrepare (count 1) goes
        // on. It leaves the count at 2, which marks a start whose sticker has not arrived yet.
        val isFirst = (startCount.getAndAdd(1) == 1)
        if (!isFirst) return

        stickerDisposable =
            viewModel.createDefaultStickerFlow().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { defaultSticker ->
                    if (started.compareAndSet(false, true)) {
                        this.listener?.onStart()
                        viewModel.selectSticker(defaultSticker)
                    }
                }
        // 只做两次，最后用来结束
        timerDisposable = Observable.interval(1200, TimeUnit.MILLISECONDS)
            .take(2).observeOn(AndroidSchedulers.mainThread()).subscribe { times ->
                this.listener?.onAnimationTick(times)
                if (times == 1L) {
                    stopAnimation(viewModel)
                }
            }
    }

    /**
     * True from the first start until stopAnimation, including the time before the default sticker
     * is selected.
     */
    fun isStarted() = started.get() || startCount.get() == 2
}
