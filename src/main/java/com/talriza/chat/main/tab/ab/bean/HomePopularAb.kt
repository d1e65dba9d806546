/*
 * Serializable holder pairing an optional popular item list, request info and a type code.
 */
package com.talriza.chat.main.tab.ab.bean

import app.recycler.PopularItem
import java.io.Serializable

class HomePopularAb(
    var popularList : List<PopularItem>?,
    var popularReqInfo : Any?,
    var type:Int,
): Serializable
