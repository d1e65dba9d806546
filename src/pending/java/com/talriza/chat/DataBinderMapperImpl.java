/*
 * Resolves data bindings only by delegation: each lookup below returns null or 0 for any argument,
 * so bindings come from the three mappers listed in collectDependencies. One of those is the
 * common adapter module's mapper, which delegates further in turn.
 */
package com.talriza.chat;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
	private static final SparseIntArray emptyIds = new SparseIntArray(0);

	@Override
	public List<DataBinderMapper> collectDependencies() {
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
		// A new list is built on each call, holding the mappers of three dependency modules so
		// their bindings can be resolved.
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		result.add(new com.chad.library.DataBinderMapperImpl());
		result.add(new com.mcxtzhang.commonadapter.DataBinderMapperImpl());
		return result;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		return null;
	}

	@Override
	public int getLayoutId(String tag) {
		// Returning 0 for every tag means this mapper never matches a layout, so the tag is left
		// to the dependency mappers.
		return 0;
	}

	@Override
	public String convertBrIdToString(int localId) {
		return null;
	}
}
