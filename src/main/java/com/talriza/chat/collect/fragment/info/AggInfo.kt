/*
 * Serializable pair of an aggregation type and an optional id.
 */
package com.talriza.chat.collect.fragment.info

import java.io.Serializable

data class AggInfo(val aggType:Int,val aggId:String?):Serializable{}
