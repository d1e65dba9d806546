/*
 * Serializable retry record whose other field can chain a further bean; retry defaults to true.
 */
package com.talriza.chat.base.viewmodel

import java.io.Serializable

data class LoopRetryBean @JvmOverloads constructor(val type:Int,val retry:Boolean = true,val any:Serializable? =null,var other:LoopRetryBean? = null):Serializable{

}
