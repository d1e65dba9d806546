/*
 * Declares the contact-feature service that ARouter hands out as an IProvider. It covers the
 * feature switch and config, contact paging, server calls returned as RxJava Observables, local
 * contact upload and the permission UI. Most members are abstract. The four reporting methods have
 * default bodies instead: each builds a statistics event of a fixed type, fills item_type and
 * page_id (and item_id for clicks and actions), and passes it to StatisticsManager.sendOrQueue
 * with true. Implementers can therefore leave reporting alone and only supply the data and UI
 * members.
 */
package com.talriza.chat.friend.contact.provider

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelStoreOwner
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.gson.JsonObject
import com.tn.lib.net.bean.BaseDto
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.AbTestBean
import com.talriza.chat.friend.contact.ContactFollowViewModel
import com.talriza.chat.friend.contact.bean.LocalContact
import com.talriza.chat.friend.contact.bean.LannetroContactData
import io.reactivex.rxjava3.core.Observable

interface IFriendContactProvider: IProvider {
    /**
     * 设置联系人开关
     */
    fun setContactSwitch(on: Boolean)

    fun saveConfig(config: JsonObject)
    fun applyConfig(config: JsonObject)
    fun applyAbTest(abTest: AbTestBean)

    /**
     * 是否开启vskit联系人功能
     */
    fun isContactEnabled(): Boolean

    /**
     * 当前联系人数量
     */
    fun getContactCount(): Int

    /**
     * 设置联系人分页
     */
    fun setContactPage(page: Int)

    /**
     * 获取vskit联系人列表
     */
    fun fetchContactList(
        pageNum: Int,
        pageSize: Int
    ): Observable<BaseDto<LannetroContactData>>

    /**
     * 上传本地联系人
     */
    fun uploadLocalContacts(userId: String, list: List<LocalContact>): Observable<String>

    /**
     * 通知联系人被删除
     */
    fun onContactRemoved(removedUserId: String?)
    /**
     * 上报入口点击
     */
    fun reportEnterClick(itemType: String, pageId: Int) {
        // reportEnterClick and reportStatus differ only in the event type they create; both send
        // only item_type and page_id.
        val event = StatisticsManager.getInstance().createEventForType(100327)
        event.item_type = itemType
        event.page_id = pageId
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }
    /**
     * 上报曝光/上报状态
     */
    fun reportStatus(itemType: String, pageId: Int) {
        val event = StatisticsManager.getInstance().createEventForType(100328)
        event.item_type = itemType
        event.page_id = pageId
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }

    /**
     * 获取联系人页面状态
     */
    fun isContactPermissionGranted(): Boolean
    /**
     * 创建联系人的ViewModel
     */
    fun createContactViewModel(viewModelStoreOwner: ViewModelStoreOwner): ContactFollowViewModel

    /**
     * 处理联系人接口返回状态
     */
    fun handleContactResponse(fragment: Fragment, baseDto: BaseDto<LannetroContactData>): Boolean

    /**
     * 获取好友推荐列表
     */
    fun fetchRecommendList(pageNum: Int, pageSize: Int): Observable<BaseDto<LannetroContactData>>

    /**
     * 点击 on-line
     */
    fun reportContactClick(itemType: String, itemId: String, pageId: Int) {
        // Unlike the two page-level reports, click and action events also carry item_id so the
        // single contact involved can be told apart.
        val statisticsEvent = StatisticsManager.getInstance().createEventForType(100068)
        statisticsEvent.item_type = itemType
        statisticsEvent.item_id = itemId
        statisticsEvent.page_id = pageId
        StatisticsManager.getInstance().sendOrQueue(statisticsEvent, true)
    }

    /**
     * 添加/移除 好友 on-line
     */
    fun reportContactAction(itemType: String, itemId: String, pageId: Int) {
        val statisticsEvent = StatisticsManager.getInstance().createEventForType(100329)
        statisticsEvent.item_type = itemType
        statisticsEvent.item_id = itemId
        statisticsEvent.page_id = pageId
        StatisticsManager.getInstance().sendOrQueue(statisticsEvent, true)
    }


    /**
     * The fragmentManager is nullable, so implementations must cope with being called when no host
     * fragment manager is available.
     */
    fun showPermissionDialog(fragmentManager: FragmentManager?, position: Int, hasNext: Boolean, pageId: Int): Boolean

    fun fetchUserStatus(userIds: List<String>): Observable<String>

    fun fetchBlockList(isBlock: Boolean): Observable<String>

    fun fetchContactsByType(userId: String, reqType: Int): Observable<String>


}
