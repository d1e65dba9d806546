/*
 * Defines a second Iconics typeface for the iconfont_tool font resource, built the same way as
 * LannetroFont but with the vst prefix and its own Icon enum. Each constant maps a vst-prefixed
 * name to one character and names this object as its typeface. getIcon resolves a name through the
 * enum, and characters is built once from all constants on first use. iconCount and icons read
 * that map on each access, so any constant added to the enum shows up in all three.
 */
package com.galviza.vskiticonfont

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface
import java.util.LinkedList

object LannetroFontTool : ITypeface {

    override val fontName = "LannetroFontTool"

    /**
     * Every Icon constant name here starts with this prefix followed by an underscore.
     */
    override val mappingPrefix = "vst"

    /**
     * Icon codes are looked up only in R.font.iconfont_tool, so values also used in LannetroFont do
     * not clash.
     */
    override val fontRes = R.font.iconfont_tool

    override val version = "1.0.0"

    override val url =
        "https://www.iconfont.cn/manage/index?spm=a313x.7781069.1998910419.13&manage_type=myprojects&projectId=PROJECT_ID"

    override val license = ""

    override val licenseUrl = ""

    override val author = "iconfont"

    override val description = "lannetro icon font tool"

    /**
     * The lookup is exact and case sensitive, so keys such as vst_ic_Album_close need the capital
     * A. An unknown key throws IllegalArgumentException.
     */
    override fun getIcon(key: String): IIcon {
        return Icon.valueOf(key)
    }

    enum class Icon(
        override val character: Char,
    ) : IIcon {
        vst_ic_shoot_speed('\ue6cb'),
        vst_ic_shoot_templates('\ue6ca'),
        vst_ic_shoot_unfold('\ue6c9'),
        vst_ic_shoot_ratio('\ue6c7'),
        vst_ic_shoot_timer('\ue6c8'),
        vst_ic_base_prohibit('\ue6c6'),
        vst_ic_shoot_delete('\ue6c5'),
        vst_ic_Album_right('\ue607'),
        vst_ic_Album_close('\ue608'),
        vst_ic_Album_play('\ue609'),
        vst_ic_Album_stop('\ue60a'),
        vst_countdown_5s('\ue6bb'),
        vst_shadow('\ue6bd'),
        vst_grid('\ue6be'),
        vst_countdown_3s('\ue6bf'),
        vst_countdown('\ue6c0'),
        vst_flash('\ue6c1'),
        vst_flash_pre('\ue6c2'),
        vst_grid_sel('\ue6c3'),
        vst_countdown_10s('\ue6c4'),
        vst_explore('\ue6b8'),
        vst_return('\ue6ba'),
        vst_music('\ue6b9'),
        vst_reset('\ue6bc'),
        vst_camera('\ue6b6'),
        vst_microphone('\ue6b7'),
        vst_ic_quanxian_stoage('\ue6b5'),
        vst_makeup('\ue6b4'),
        vst_thin_nose('\ue6b0'),
        vst_dark_circles('\ue6b1'),
        vst_whiten_teeth('\ue6b3'),
        vst_brightens('\ue6aa'),
        vst_contours('\ue6ab'),
        vst_bloom('\ue6ac'),
        vst_smooth('\ue6ad'),
        vst_expression_lines('\ue6ae'),
        vst_face_retouch('\ue6af'),
        vst_ok_line('\ue6a4'),
        vst_back('\ue6a5'),
        vst_close('\ue6a6'),
        vst_ic_shoot_flash('\ue6a3'),
        vst_ic_shoot_page_return('\ue69e');

        /**
         * Resolved on first access rather than when each enum constant is constructed.
         */
        override val typeface: ITypeface by lazy { LannetroFontTool }
    }

    /**
     * Built once from all 42 constants and keyed by enum name.
     */
    override val characters by lazy { Icon.values().associate { it.name to it.character } }

    override val iconCount: Int
        get() = characters.size

    /**
     * Builds a new LinkedList on each call, so changing it leaves characters untouched.
     */
    override val icons: MutableList<String>
        get() = characters.keys.toCollection(LinkedList())
}
