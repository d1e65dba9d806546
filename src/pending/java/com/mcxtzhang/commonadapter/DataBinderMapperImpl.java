/*
 * Every lookup below gives null or 0 for any input, so the data binding runtime can only find
 * bindings among the mappers that collectDependencies returns.
 */
package com.mcxtzhang.commonadapter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Data binding mapper for this module. It adds no layouts of its own and resolves bindings only
 * through the dependency below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray emptyIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single mapper added, and a new list is built on each call.
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Null means this mapper has no binding for the layout id, so one of the other mappers
        // must supply it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
