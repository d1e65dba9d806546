package cache.image

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.talriza.chat.VshowApplication
import java.io.File

/**
 * 图片缓存管理器
 *
 * 负责图片缓存的读取、写入和显示。
 * 文件复制委托给 [CacheFileWriter] 处理。
 */
object ImageCache {

    /** 主磁盘缓存 */
    private var diskCache: DiskCache? = DiskLruCacheWrapper.create(
        File(VshowApplication.getContext().cacheDir, "im_image_disk_cache"),
        DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE.toLong()
    )

    /** 回退缓存 */
    private var fallbackCache: DiskCache? = null

    /**
     * 以 URL 为键将本地文件写入磁盘缓存，已缓存时跳过。
     *
     * @param entityId    实体标识（当前未使用）
     * @param url         远程图片 URL
     * @param localFile   源文件，为 null 时从回退缓存查找
     */
    fun cacheRemoteImage(entityId: String?, url: String?, localFile: File?) {
        // A null url does nothing and reports nothing.
        if (url == null) return

        // 确定源文件：优先使用传入的本地文件，否则从回退缓存读取
        val sourceFile = localFile ?: findFallbackFile(url) ?: return

        // 检查是否已缓存，避免重复写入
        val isAlreadyCached = diskCache?.get(ObjectKey(url))?.exists() == true
        if (!isAlreadyCached) {
            CacheFileWriter.getExecutor()?.submit {
                saveToCache(url, sourceFile)
            }
        }
    }

    /**
     * 解析已缓存图片的本地文件。
     *
     * 对于远程 URL（http 开头），从缓存中查找文件。
     * 对于本地文件路径，直接转换为 File 对象。
     *
     * @param msgId 消息标识（当前未使用）
     * @param uri   图片路径或远程 URL
     * @return 缓存文件，如果不存在返回 null
     */
    fun resolveFile(msgId: String?, uri: String?): File? {
        if (uri == null) return null

        // Also matches "https". On a cache miss this returns null rather than downloading. Other
        // strings become File objects without an existence check.
        if (uri.startsWith("http")) {
            return findCachedFile(uri)
        }
        return File(uri)
    }

    /**
     * 显示网络图片，优先从缓存读取，缓存未命中时从 URL 加载。
     *
     * @param imageUri   图片 URI
     * @param target     显示目标 ImageView
     * @param requestListener 请求监听器
     */
    fun displayUri(imageUri: Uri?, target: ImageView?, requestListener: RequestListener<Drawable>?) {
        if (target == null || imageUri == null) return

        val cachedFile = findCachedFile(imageUri)

        if (cachedFile != null) {
            // 缓存命中：从本地文件加载
            Glide.with(target)
                .load(cachedFile)
                .listener(requestListener)
                .into(target)
        } else {
            // 缓存未命中：从 URL 加载
            Glide.with(target)
                .load(imageUri)
                .listener(requestListener)
                .into(target)
        }
    }

    /**
     * 加载图片文件，缓存命中时直接加载缓存文件。
     *
     * @param path     图片路径
     * @param target     加载使用的 ImageView
     * @param requestListener 请求监听器
     */
    fun displayPath(path: String?, target: ImageView?, requestListener: RequestListener<File>?) {
        if (target == null || path == null) return

        val cachedFile = findCachedFile(path)

        Glide.with(target)
            .asFile()
            .load(cachedFile ?: path)
            .listener(requestListener)
            .submit()
    }

    /**
     * 将指定 URI 对应的图片复制到本地缓存文件。
     *
     * 结果码：-1 URI 为空，1 本地文件已存在，-2 找不到可用的源文件。
     *
     * @param sourceFile 源文件引用
     * @param callback   结果回调
     */
    fun fetchFile(sourceFile: Uri?, callback: FileResultCallback?) {
        // Lookup order is the existing copy, then the disk cache, then the fallback cache, then
        // the URI's own file. The first source found is copied.
        if (sourceFile == null) {
            callback?.onResult(-1, null)
            return
        }

        // 已有本地文件且可读，直接返回
        if (hasLocalFile(sourceFile)) {
            // This code passes no file, so the caller must locate the existing copy itself.
            callback?.onResult(1, null)
            return
        }

        // 尝试从缓存读取
        val cachedFile = findCachedFile(sourceFile)
        if (cachedFile != null) {
            // The result arrives later on the worker thread, not on the calling thread.
            CacheFileWriter.copyToCache(cachedFile, sourceFile, callback)
            return
        }

        // 尝试从回退缓存读取
        val fallbackFile = findFallbackFile(sourceFile)
        if (fallbackFile != null) {
            CacheFileWriter.copyToCache(fallbackFile, sourceFile, callback)
            return
        }

        // 文件:// 或 content:// URI → 直接作为源文件复制到缓存
        if (sourceFile.scheme == "file" || sourceFile.scheme == "content") {
            val directFile = File(sourceFile.path)
            if (directFile.exists() && directFile.canRead()) {
                CacheFileWriter.copyToCache(directFile, sourceFile, callback)
                return
            }
        }

        // No usable source was found.
        callback?.onResult(-2, null)
    }

    // ===== 缓存写入与回退查找 =====

    /**
     * 将图片保存到磁盘缓存。
     */
    private fun saveToCache(key: String, sourceFile: File) {
        // put hands CopyFileCallback the cache's target file to fill.
        diskCache?.put(ObjectKey(key), CopyFileCallback(sourceFile))
    }

    /**
     * 从回退缓存查找文件。
     */
    private fun findFallbackFile(uri: Any): File? {
        return fallbackCache?.get(ObjectKey(uri))
    }

    // ===== 公共缓存查找 =====

    /**
     * 在磁盘缓存中查找指定图片的缓存文件。
     *
     * @return 缓存文件，如果不存在返回 null
     */
    fun findCachedFile(uri: Any): File? {
        // Returns null when the disk cache holds no file for the key.
        return diskCache?.get(ObjectKey(uri))
    }

    /**
     * 检查指定 URI 是否有可读的本地文件。
     */
    fun hasLocalFile(sourceFile: Uri?): Boolean = CacheFileWriter.hasLocalFile(sourceFile)

}
