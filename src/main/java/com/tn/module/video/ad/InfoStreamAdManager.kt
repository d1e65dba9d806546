/*
 * Decides whether a feed position should get an info-stream ad and, if so, builds it from the
 * cached ad held by StreamAdSourceManager. getAdItem anchors on the position of its second call
 * and returns null until that anchor exists. After that it maps the row toward the scroll
 * direction and checks spacing against the provider config. It then consumes the cached ad and, on
 * success, moves the anchor and asks for a fresh ad. reset clears the anchor and cache, but
 * requestCount is never cleared, so after a reset the very next call sets the anchor again.
 */
package com.tn.module.video.ad

import ad.model.FeedItem
import logging.Logger2
import android.content.Context
import androidx.lifecycle.LiveData
import com.tn.libad.AdManager
import java.util.concurrent.CopyOnWriteArrayList

class InfoStreamAdManager: IStreamAd() {

    /**
     * Counts every getAdItem call; only the first call is kept from setting the anchor.
     */
    private var requestCount = 0
    /**
     * Row of the last inserted ad, or the first anchored row; -1 means no anchor yet.
     */
    private var startPosition: Int = -1
    /**
     * Chooses the spacing rule: the start offset before the first insert, the interval after it.
     */
    private var hasInsertedAd = false

    override fun reset() {
        clearCache()
        startPosition = -1
        hasInsertedAd = false
        setLastInsertPosition(-1)

    }

    /**
     * Id of the ad currently cached by the source manager; null or empty means there is nothing to
     * insert.
     */
    fun getAdSourceKey(): String? {
        return StreamAdSourceManager.getCachedAdId()
    }

    override fun getAdIdLiveData(): LiveData<String> {
        return StreamAdSourceManager.adIdLiveData
    }

    override fun fetchAd() {
        StreamAdSourceManager.fetchAd()
    }

    /**
     * Returns null whenever no ad should go at this row, and in most of those cases triggers
     * fetchAd so a later call can succeed.
     */
    override fun getAdItem(context: Context, position: Int, count: Int): FeedItem? {
        requestCount++

        if (requestCount > 1 && startPosition < 0) {
            startPosition = position
        }

        if (startPosition < 0) {
            Logger2.log(TAG, "startPosition 小于0. startPosition:${startPosition}  ")
            fetchAd()
            return null
        }

        // Shifts one row in the scroll direction, e.g. anchor 5, count 20: position 7 gives 8,
        // position 3 gives 2, and position 20 is capped at 20.
        val truePosition = if (position >= startPosition) {
            (position + 1).coerceAtMost(count)
        } else {
            (position - 1).coerceAtLeast(0)
        }

        // Records the raw position, not truePosition, on every anchored call, even when no ad is
        // returned.
        setLastInsertPosition(position)

        val provider = AdManager.getProvider("INFO_STREAM_DETAIL")
        if (provider != null) {
            val providerConfig = provider.adConfig
            val adCacheKey = getAdSourceKey()
            if (adCacheKey.isNullOrEmpty()) {
                Logger2.log(
                    TAG,
                    "检查插入广告结果，没有缓存广告. position:${truePosition}  count$count"
                )

                fetchAd()
                return null
            }

            // A lower truePosition than the anchor can only come from the upward branch above, so
            // this else means scrolling up.
            if (truePosition >= startPosition) {

                if (hasInsertedAd) {

                    // Example: interval 4, anchor 8: row 12 gives 4 and is skipped, row 13 gives 5
                    // and gets an ad.
                    val shouldSkip =
                        (truePosition - startPosition) <= providerConfig.infoStreamAdvertInterval


                    if (shouldSkip) {
                        Logger2.log(
                            TAG,
                            "检查插入广告结果，有广告，但没有到间隔数量. position:${truePosition}  count$count   向下滑动，上次位置为:${startPosition}  间隔为：${providerConfig.infoStreamAdvertInterval}"
                        )
                        return null
                    }

                } else {
                    // Example: start position 3, anchor 5: row 7 gives 2 >= 2 and shows.
                    val shouldShow =
                        (truePosition - startPosition) >= (providerConfig.infoStreamAdvertStartPosition - 1)

                    if (!shouldShow) {
                        Logger2.log(
                            TAG,
                            "检查插入广告结果，有广告，但没有到最开始显示位置. " +
                                    "position:${truePosition}  count$count   " +
                                    "间隔为:${providerConfig.infoStreamAdvertStartPosition}"
                        )
                        return null
                    }
                }





                // The cached ad is taken out of the source before the expiry check, so an expired
                // ad is used up here.
                cachedAd = StreamAdSourceManager.consumeCachedAd()

                // Only priority-2 ads can expire; a missing createdAt counts as 0, which makes the
                // ad expired.
                val isTimeout = cachedAd?.provider?.adConfig?.advertPriority == 2 && System.currentTimeMillis() - (cachedAd?.createdAt ?: 0) > getCacheTimeoutMs()
                if (isTimeout) {
                    Logger2.log(
                        TAG,
                        "检查插入广告结果，有广告.但是过期了 position:${truePosition}  count$count"
                    )

                    cachedAd = null

                    fetchAd()

                    return null
                }

                val adItem = buildAdItem(cachedAd)


                if (adItem != null) {

                    // Only a built item moves the spacing anchor. A failed build leaves
                    // startPosition unchanged and returns null.
                    startPosition = truePosition
                    hasInsertedAd = true
                    cachedAd = null

                    Logger2.log(TAG, "检查插入广告结果，插入广告 position:${truePosition}")

                    // Only Tornetra items go into the cache queue; other built items are returned
                    // without being queued.
                    if (adItem is FeedItem.TornetraItem) {
                        (getCacheQueue() as CopyOnWriteArrayList<FeedItem.TornetraItem>).add(adItem)
                    }

                    // Asks for the next ad right away so it can be ready for the next slot.
                    fetchAd()

                    appProvider?.refresh()
                }

                return adItem
            } else {
                Logger2.log(TAG, "上滑不插入广告")
                return null
            }
        }
        // Reached only when no provider is registered for the key; unlike the other null paths,
        // this one does not fetch.
        Logger2.log(
            TAG,
            "检查插入广告结果，没有缓存广告，配置为空. position:${truePosition}  count${count}"
        )
        return null
    }

    companion object {
        private const val TAG = "StreamAdManager"
    }
}
