/*
 * Gson type token that keeps the element type when parsing a list of permanent notifications.
 */
package com.tn.module.push.permanent.loader

import com.google.gson.reflect.TypeToken
import com.tn.module.push.permanent.bean.PermanentNotification

class OfflineNoticeListType : TypeToken<List<PermanentNotification>>()
