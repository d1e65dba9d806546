package app.icon

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.talriza.chat.base.app.BaseApp

/**
 * 字体文件
 */
interface IconFont {

    /**
     * Gets a typeface.
     * 获取 Icon Typeface 对象
     */
    fun getRawTypeface(): Typeface

    /**
     * 获取字体 res
     */
    fun getFontRes(): Int

    /**
     * 获取 key 对应的 Icon
     */
    fun getIcon(key: String): Icon

    /**
     * 获取 iconFont 前缀
     */
    fun getMappingPrefix(): String

    /**
     * 加载字体 res 对应的 Typeface，加载失败时返回 Typeface.DEFAULT
     */
    fun loadTypeface(): Typeface {
        // Both a thrown lookup error and a null font fall back to Typeface.DEFAULT, so this never
        // returns null.
        return runCatching { ResourcesCompat.getFont(BaseApp.getAppContext(), this.getFontRes()) }
            .getOrNull() ?: Typeface.DEFAULT
    }
}
