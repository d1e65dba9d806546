package com.talriza.chat.camera.mvcut.crop.widget

import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/**
 * Adapts FileAcceptor to DiskCache.Writer; write returns the acceptor's answer unchanged.
 */
class FileFilterAdapter(private val writer: FileAcceptor) : DiskCache.Writer {
    override fun write(file: File): Boolean {
        return  writer.accept(file)
    }

}
