/*
 * Extends the shared subject model with a view type, an optional rank and a divider flag.
 */
package com.transsion.search.bean

import com.transsion.moviedetailapi.bean.Subject

internal data class SearchSubject(
    var viewType: Int,
    var verticalRank: VerticalRank?,
    var showDivider: Boolean
) : Subject()
