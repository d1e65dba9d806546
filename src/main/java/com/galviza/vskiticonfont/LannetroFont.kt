/*
 * Defines an Iconics typeface that maps named glyphs to characters in the iconfont font resource.
 * Each Icon enum constant pairs a name starting with the vsf mapping prefix with one character and
 * points back to this object as its typeface. The characters map is built once from the enum on
 * first use. iconCount and icons are derived from that map on every access, so they always stay in
 * step with the enum.
 */
package com.galviza.vskiticonfont

import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface
import java.util.LinkedList

object LannetroFont : ITypeface {

    override val fontName = "LannetroFont"

    /**
     * Every Icon constant name starts with this prefix followed by an underscore.
     */
    override val mappingPrefix = "vsf"

    override val fontRes = R.font.iconfont

    override val version = "1.0.0"

    override val url =
        "https://www.iconfont.cn/manage/index?spm=a313x.7781069.1998910419.13&manage_type=myprojects&projectId=PROJECT_ID"

    override val license = ""

    override val licenseUrl = ""

    override val author = "iconfont"

    override val description = "lannetro icon font"

    /**
     * Icon.valueOf throws IllegalArgumentException when key is not exactly the name of a constant,
     * with case taken into account.
     */
    override fun getIcon(key: String): IIcon {
        return Icon.valueOf(key)
    }

    enum class Icon(
        override val character: Char,
    ) : IIcon {
        vsf_hashtag('\ue6c5'),
        vsf_label_bonus('\ue6c4'),
        vsf_label_new('\ue6c3'),
        vsf_play('\ue6c2'),
        vsf_ic_base_add('\ue6ba'),
        vsf_ic_base_input('\ue6b9'),
        vsf_ic_base_send('\ue6b8'),
        vsf_ic_base_confirm('\ue606'),
        vsf_ic_base_like('\ue69f'),
        vsf_ic_personal_video('\ue69e'),
        vsf_ic_local_video('\ue69d'),
        vsf_ic_close('\ue69b'),
        vsf_ic_selected('\ue69c'),
        vsf_ic_basic_add('\ue69a'),
        vsf_ic_actionbar_share('\ue628'),
        vsf_ic_select_music_r('\ue626'),
        vsf_ic_select_music('\ue625'),
        vsf_ic_home_music('\ue624'),
        vsf_ic_history_48('\ue623'),
        vsf_ic_collected('\ue622'),
        vsf_ic_collected_music('\ue621'),
        vsf_base_close('\ue699'),
        vsf_base_unselected('\ue697'),
        vsf_base_selected('\ue698'),
        vsf_profile_unfold('\ue694'),
        vsf_profile_view('\ue695'),
        vsf_profile_like('\ue696'),
        vsf_base_left('\ue692'),
        vsf_base_right('\ue693'),
        vsf_base_clear_fill('\ue68d'),
        vsf_navbar_vs_log('\ue68e'),
        vsf_navbar_trending('\ue68f'),
        vsf_navbar_profile('\ue690'),
        vsf_navbar_message('\ue691');

        /**
         * Resolved on first access rather than when each enum constant is constructed.
         */
        override val typeface: ITypeface by lazy { LannetroFont }
    }

    /**
     * Keys are the enum names, so adding a constant extends characters, iconCount and icons with
     * no other change; here the map has 34 entries.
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
