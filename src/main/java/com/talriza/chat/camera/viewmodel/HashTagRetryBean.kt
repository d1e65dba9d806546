/*
 * Serializable value holding a word, a start index and a page.
 */
package com.talriza.chat.camera.viewmodel

import java.io.Serializable

class HashTagRetryBean(val word: String, val startIndex: Int, val page: Int) : Serializable {
}
