/*
 * Orders SubtitleLanguageMapBean items ascending by their getLan() value, so sorting a list with
 * it groups entries in language order.
 */
package com.transsion.postdetail.subtitle.fragment;

import com.transsion.baselib.db.download.SubtitleLanguageMapBean;

import gq.Metadata;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

@Metadata
public final class SubtitleDownloadLanguageListFragment$initViewModel$lambda_4$lambda_1$$inlined$sortBy$1<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object t10, Object t11) {
        // Both arguments are cast without a check, so any other element type throws
        // ClassCastException; compareValues ranks a null getLan() before any non-null one.
        return ComparisonsKt.compareValues(((SubtitleLanguageMapBean) t10).getLan(), ((SubtitleLanguageMapBean) t11).getLan());
    }
}
