/*
 * Maps each campaign response from an upstream flow to a pair: the response and optional video
 * details, which are handed to a downstream collector. When the response can point to a stream
 * video, the collector fetches it through the provider and adds stream-ad fields read from the
 * other native assets. Otherwise an image-only ad gets video info built by the provider. With
 * neither, the second element is null.
 */
package com.tn.libad.impl.pdb

import com.tn.lib.net.bean.BaseDto
import com.tn.libad.impl.pdb.bean.AdmBean
import com.talriza.chat.ad.room.AdStreamInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlinx.coroutines.flow.FlowCollector

class LoadStreamAdMapCollector<T>(
    private val collector: FlowCollector<Pair<BaseDto<AdmBean>, BaseDto<AfVideoInfo>?>>,
    private val provider: PdbAdProvider
) : FlowCollector<T> {
    /**
     * The fetched result is kept even when its data is null, so the image fallback runs only when
     * there is no type-15 asset or dto.data is null.
     */
    override suspend fun emit(value: T) {
        // Only the BaseDto class is checked at runtime; the AdmBean type argument is erased, so a
        // mismatched payload surfaces later, when data is read.
        val dto = value as BaseDto<AdmBean>
        // The data asset of type 15 carries the id of the stream video to load
        val videoResult = dto.data?.let { data ->
            data.nativeX?.assets
                ?.find { item -> item.data?.type == 15 }
                ?.data?.value
                ?.let { advertOrder ->
                    provider.fetchVideoInfo(advertOrder).also { result ->
                        result.data?.let { d ->
                            d.adStreamInfo = AdStreamInfo().apply {
                                bidId = data.bidId
                                // unitId comes from the provider's current config, not from the
                                // response.
                                unitId = provider.adConfigOf().advertId
                                data.nativeX?.let { native ->
                                    adIcon =
                                        native.assets?.find { item -> item.img?.type == 1 }?.img?.url
                                    // The avatar is the first image asset other than the type-1
                                    // icon; if the icon is the only image, the avatar stays null.
                                    avatar_url =
                                        native.assets?.find { item -> item.img != null && item.img?.type != 1 }?.img?.url
                                    adActivityButton =
                                        native.assets?.find { item -> item.data?.type == 12 }?.data?.value
                                    name = native.assets?.find { item -> item.data?.type == 13 }?.data?.value
                                    title = native.assets?.find { item -> item.data?.type == 14 }?.data?.value
                                    adTag = native.assets?.find { item -> item.data?.type == 10 }?.data?.value
                                    validPlaySeconds = 5
                                    hideAvatarFollowTag = true
                                    adFloorPage = native.link?.url
                                    // The info page is enabled only when the icon, name, title,
                                    // button text and landing URL are all non-empty and the tag is
                                    // "ad" in any case; for example, "AD" qualifies.
                                    if (adIcon.isNullOrEmpty() || name.isNullOrEmpty() || title.isNullOrEmpty() || adActivityButton.isNullOrEmpty() || adFloorPage.isNullOrEmpty()) {
                                    } else {
                                        if (adTag?.lowercase() == "ad") {
                                            showAdInfoPage = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }
        // Without a stream video, fall back to an image-only item (image asset type 16)
        collector.emit(dto to (videoResult ?: dto.data?.nativeX?.assets
            ?.find { item -> item.img?.type == 16 }
            ?.img
            ?.url
            ?.let { _ ->
                AfVideoInfo().also {
                    // Here dto.data cannot be null, because this branch is reached only after an
                    // image asset was found through dto.data.
                    it.adStreamInfo = AdStreamInfo().also { info ->
                        provider.fillStreamInfo(dto.data!!, info)
                    }
                }.let { info ->
                    provider.wrapVideoInfo(info)
                }
            })
        )
    }

}
