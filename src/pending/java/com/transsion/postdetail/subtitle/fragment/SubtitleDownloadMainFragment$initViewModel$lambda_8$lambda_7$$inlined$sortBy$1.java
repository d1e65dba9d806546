/*
 * Sorts SubtitleLanguageMapBean records ascending by getLan(), the same ordering used by the two
 * language-list comparators.
 */
package com.transsion.postdetail.subtitle.fragment;

import com.transsion.baselib.db.download.SubtitleLanguageMapBean;

import gq.Metadata;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

@Metadata
public final class SubtitleDownloadMainFragment$initViewModel$lambda_8$lambda_7$$inlined$sortBy$1<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object t10, Object t11) {
        // Equal getLan() values compare as 0, so stable sorts keep their prior relative order; a
        // null getLan() sorts ahead of non-null values.
        return ComparisonsKt.compareValues(((SubtitleLanguageMapBean) t10).getLan(), ((SubtitleLanguageMapBean) t11).getLan());
    }
}
