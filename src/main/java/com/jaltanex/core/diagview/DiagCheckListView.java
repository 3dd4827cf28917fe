/*
 * Shows a list of named entries that the user can check, either one at a time or several at once,
 * and reports which entries are checked. Every click handler changes the selected flags in the
 * shared items list and then calls notifyDataSetChanged, so the adapter redraws from that same
 * list. The mode passed to the constructor decides two things: the click rule, and which pair of
 * bottom buttons is registered with CarDiagFragment.currentFragment. That fragment must therefore
 * exist before this view is built.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltanex.core.diagview.adapter.CompareListAdapter;
import com.jaltanex.core.diagview.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class DiagCheckListView extends LinearLayout {
    private ListView itemList;
    /**
     * The adapter holds this same list instance, so entries must be changed in place for the
     * adapter to see them.
     */
    private List<SelectableItem> items;

    private CompareListAdapter itemAdapter;

    /**
     * Ids sent with the bottom buttons. Mode 1 uses the first two and every other mode uses the
     * last two.
     */
    private final int selectAllId = 11;
    private final int clearId = 12;
    private final int confirmId = 13;
    private final int backId = 14;

    public DiagCheckListView(Context context, final int mode) {
        super(context);
        itemList = new ListView(context);
        items = new ArrayList<>();
        itemAdapter = new CompareListAdapter(context, items, mode);
        itemList.setAdapter(itemAdapter);
        addView(itemList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Mode 0 allows a single selection, any other mode toggles items
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-selection rule: clicking position 2 in a list of four leaves only item 2
                // selected and clears items 0, 1 and 3. A second click on item 2 keeps it
                // selected.
                if (mode == 0) {
                    for (int i = 0; i < items.size(); i++) {
                        if (i == position)
                            items.get(i).setSelected(true);
                        else
                            items.get(i).setSelected(false);
                    }
                } else {
                    // Multi-selection rule: each click flips only the clicked item, so two clicks
                    // on the same row restore its state.
                    items.get(position).setSelected(!items.get(position).isSelected());
                }
                itemAdapter.notifyDataSetChanged();
            }
        });

        if (mode == 1) {
            CarDiagFragment.currentFragment.setUnderButton("全选", selectAllId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SelectableItem item : items)
                        item.setSelected(true);
                    itemAdapter.notifyDataSetChanged();
                }
            });

            CarDiagFragment.currentFragment.setUnderButton("清除", clearId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SelectableItem item : items)
                        item.setSelected(false);
                    itemAdapter.notifyDataSetChanged();
                }
            });

        } else {
            // The confirm button is registered without a listener here. Only the back button gets
            // a handler, which forwards 100 to the fragment.
            CarDiagFragment.currentFragment.setUnderButton("确定", confirmId);
            CarDiagFragment.currentFragment.setUnderButton("返回", backId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarDiagFragment.currentFragment.underOnButton(100);
                }
            });
        }

    }

    /**
     * Returns 1 for a selected item and 0 for an unselected one. A position at or past the end of
     * the list returns -1.
     */
    public int getItemState(int position) {
        if (position < this.items.size())
            return items.get(position).isSelected() ? 1 : 0;
        else
            return -1;
    }

    public void addItem(String name) {
        // Null and empty names are dropped, so positions seen by getItemState count only the
        // entries that were actually added.
        if (name != null && !"".equals(name)) {
            items.add(new SelectableItem(name));
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans from the top and returns the lowest selected index, or -1 when nothing is selected or
     * the list is empty. In mode 0 this is the only selection.
     */
    public int getSelectFirstCheck() {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).isSelected())
                return i;
        return -1;
    }
}
