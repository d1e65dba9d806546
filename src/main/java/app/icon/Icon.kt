package app.icon

interface Icon {

    /**
     * 获取Icon 对应的名称
     */
    fun getName(): String

    /**
     * 获取Icon 对应的字体
     */
    fun getTypeface(): IconFont

    /**
     * 获取Icon 对应的字符
     */
    fun getCharacter(): Char

    /**
     * 获取以 {} 包裹的 Icon 名称
     */
    fun getFormattedName(): String {
        // For example, a name of home gives {home}.
        return "{" + getName() + "}"
    }

}
