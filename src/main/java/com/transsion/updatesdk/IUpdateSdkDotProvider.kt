/*
 * ARouter-resolvable contract for reporting one event with an id, type, result and extra text.
 */
package com.transsion.updatesdk

import com.alibaba.android.arouter.facade.template.IProvider

interface IUpdateSdkDotProvider : IProvider {
    fun report(id: Int, itemType: String?, result: String?, extra: String?)
}
