package kr

/**
 * The aggregate page's header state (type, cover, title, owner, counts, music, collect flag, target url) and the
 * detail bean of its kind (AfInvestInfo / AfDuetInfo / AfMusicColletInfo / Sticker / MvDetailInfo).
 */
class AggregatePageInfo(
    val type: Int, val cover: String?, val title: String?, val userName: String?, val userId: String?,
    val viewCount: Long?, val description: String?, val id: String?, val musicUrl: String?, val musicId: String?,
    var collected: Boolean?, val targetUrl: String?, val subTitle: String?
) : java.io.Serializable {
    var detail: java.io.Serializable? = null
    var joinNum: Long? = null
}
