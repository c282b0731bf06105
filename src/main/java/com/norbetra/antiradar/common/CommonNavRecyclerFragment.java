/*
 * Base for list screens: subclasses supply the layout, adapter and placeholder setup, and
 * onCreateView ties them together with a vertical LinearLayoutManager. The layout must contain
 * views with ids recycler_view and placeholder, or the lookups return null and the setup calls
 * throw.
 */
package com.norbetra.antiradar.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.rustore.R;
import com.norbetra.antiradar.widget.PlaceholderView;

/**
 * A screen around a list: inflates getLayoutRes() (with a recycler_view and a placeholder), fills the
 * list from createAdapter() and shows the placeholder while the list is empty.
 */
public abstract class CommonNavRecyclerFragment extends Fragment {

    private RecyclerView recyclerView;

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void setupPlaceholder(PlaceholderView holder);

    protected abstract int getLayoutRes();

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final RecyclerView.Adapter adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        final PlaceholderView placeholder = view.findViewById(R.id.placeholder);
        setupPlaceholder(placeholder);
        // Only a full onChanged notification updates the placeholder; item-range notifications
        // leave it as it was, and before the first onChanged its visibility is whatever the layout
        // and setupPlaceholder gave it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                placeholder.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }
}
