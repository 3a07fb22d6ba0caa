/*
 * Shows one category's items in a five-column grid. The item list is copied into the fragment
 * arguments and read back in onArgumentsRead. The select listener is kept in a field set by
 * newInstance and passed on to the CaptureItemAdapter built in initViews.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.NetworkFragment;
import app.common.DensityUtils;

import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import app.common.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class ItemListFragment extends NetworkFragment {
    private List<ItemListEntryBean> items;

    private CaptureItemAdapter adapter;
    private static ItemListFragment withArguments(Bundle args) {
        ItemListFragment fragment = new ItemListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ItemListFragment newInstance(List<ItemListEntryBean> items, CaptureItemAdapter.ItemSelectListener listener) {
        Bundle args = new Bundle();
        if (items != null) {
            // putParcelableArrayList needs an ArrayList. A null list stores no key, so items is
            // read back as null.
            args.putParcelableArrayList("initListData", new ArrayList<>(items));
        }
        ItemListFragment fragment = withArguments(args);
        // The listener lives only in this instance's field, not in the arguments.
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_fragment_capture_item_panel_item_list;
    }

    @Override
    protected void onArgumentsRead(Bundle arguments) {
        super.onArgumentsRead(arguments);
        items = arguments.getParcelableArrayList("initListData");
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Context context = getContext();
        // Without a context no adapter is built, and refresh then has nothing to clear.
        if (context == null) return;
        RecyclerView rvItemList = view.findViewById(R.id.rv_item_list);
        adapter = new CaptureItemAdapter(context, items, listener);
        rvItemList.setAdapter(adapter);
        rvItemList.setLayoutManager(new GridLayoutManager(context, 5));
        // Spacing of 12dp across 5 columns, matching the span count of the grid layout manager.
        rvItemList.addItemDecoration(new GridSpacingDecoration(5, DensityUtils.dp2px(context, 12.0F), true));
    }

    private CaptureItemAdapter.ItemSelectListener listener;
    public void setListener(CaptureItemAdapter.ItemSelectListener listener) {
        this.listener = listener;
    }

    //刷新列表
    public void refresh() {
        // The null check covers calls made before initViews has created the adapter.
        if (adapter != null)
            adapter.clearSelection();
    }
}
