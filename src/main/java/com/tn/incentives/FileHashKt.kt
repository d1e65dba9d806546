/*
 * Streams the file through an MD5 hashing sink that throws the bytes away, and returns the digest
 * as lowercase hex.
 */
package com.tn.incentives

import java.io.File
import okio.HashingSink
import okio.blackholeSink
import okio.buffer
import okio.source

fun File.md5Hex() : String {
    HashingSink.md5(blackholeSink()).use { hashingSink ->
        source().buffer().use { source ->
            source.readAll(hashingSink) // 读取数据到哈希校验器
        }
        return hashingSink.hash.hex() // 计算哈希值
    }
}
