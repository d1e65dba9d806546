/*
 * Shows the direct-message items in a RecyclerView and passes item interactions to the hosting
 * context. The host must implement OnListFragmentInteractionListener. onAttach captures the
 * listener before onCreateView hands it to the adapter, and ab_ clears it. The column count from
 * the arguments picks a linear list or a grid.
 */
package com.talriza.chat.ui.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.ui.activity.message.content.DirectMessageItems;

public class DirectMessageListFragment extends Fragment {
    private int columnCount = 1;
    private OnListFragmentInteractionListener listener;

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // Without arguments the count stays 1. With arguments but no "column-count" key, getInt
        // yields 0, which also gives a single-column list.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directmessage_list, container, false);
        // The layout manager and adapter are set only when the inflated root is itself a
        // RecyclerView; otherwise the view is returned as is.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A count of 1 or less gives a vertical list; a count of 3, for example, gives a
            // three-column grid.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.setAdapter(new DirectMessageAdapter(DirectMessageItems.ITEMS,listener));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener.
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void ab_() {
        super.ab_();
        // Cleared so the fragment keeps no reference to its former host.
        listener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DirectMessageItems.DirectMessageItem item);
    }
}
