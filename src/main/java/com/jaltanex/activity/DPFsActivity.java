/*
 * Shows six entries in a two-column grid and opens a diagnosis for a fixed car id when one is
 * tapped. buildItems combines the parallel icon, title and background arrays into ItemData
 * objects. The click listener maps each grid position to the id it passes to openCarByCarId in
 * BaseActivity.
 */
package com.jaltanex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.activity.adapter.ItemClickListener;
import com.jaltanex.activity.adapter.ItemData;
import com.jaltanex.activity.adapter.SimpleRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class DPFsActivity extends BackBaseActivity {
    private RecyclerView recyclerView;
    private SimpleRecyclerViewAdapter adapter;

    /**
     * The three arrays are read together by index, and the length of itemIcons sets the item
     * count, so the other two must be at least as long.
     */
    private int[] itemIcons = new int[]{
            R.mipmap.main_item_dpf, R.mipmap.main_item_dpf, R.mipmap.main_item_dpf,
            R.mipmap.main_item_dpf, R.mipmap.main_item_dpf, R.mipmap.main_item_dpf
    };

    private int[] itemTitles = new int[]{
            R.string.dpf_item_1, R.string.dpf_item_2, R.string.dpf_item_3,
            R.string.dpf_item_4, R.string.dpf_item_5, R.string.dpf_item_6
    };

    private int[] itemBackgrounds = new int[]{
            R.drawable.recyclerview_main_item_1, R.drawable.recyclerview_main_item_2,
            R.drawable.recyclerview_main_item_3, R.drawable.recyclerview_main_item_4,
            R.drawable.recyclerview_main_item_6, R.drawable.recyclerview_main_item_7
    };

    private List<ItemData> buildItems() {
        List<ItemData> items = new ArrayList<>();
        for (int i = 0; i < itemIcons.length; i++) {
            // Item i takes the i-th icon, title and background; the last argument is 1 for every
            // item.
            ItemData item = new ItemData(itemTitles[i], itemIcons[i], itemBackgrounds[i], 1);
            items.add(item);
        }
        return items;
    }

    @Override
    protected int getTitleResId() {
        return R.string.main_item_4;
    }

    @Override
    protected TextView getTitleView() {
        return (TextView) findViewById(R.id.title);
    }

    @Override
    public View getBackButton() {
        return findViewById(R.id.title_back_icon);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dpf);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // 两列网格布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DPFsActivity.this, 2);
        adapter = new SimpleRecyclerViewAdapter(buildItems(), DPFsActivity.this, R.layout.recyclerview_item_main);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Grid positions follow the order of the arrays, so reordering the arrays changes which
        // car each cell opens.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each position matches the item at the same index. For example, tapping the
                // second cell (position 1) opens car 229, and any position above 5 does nothing.
                switch (position) {
                    case 0: {
                        openCarByCarId(837);
                    }
                    break;
                    case 1: {
                        openCarByCarId(229);
                    }
                    break;
                    case 2: {
                        openCarByCarId(138);
                    }
                    break;
                    case 3: {
                        openCarByCarId(176);
                    }
                    break;
                    case 4: {
                        openCarByCarId(839);
                    }
                    break;
                    case 5: {
                        openCarByCarId(2713);
                    }
                    break;
                }
            }
        });
    }
}
