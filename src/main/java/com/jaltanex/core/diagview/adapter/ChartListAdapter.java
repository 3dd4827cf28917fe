/*
 * Supplies one ChartView per DiagItem, keyed by the item's id and kept in chartViews for the
 * adapter's lifetime instead of reusing the recycled view, because each chart holds its own
 * history of readings. Every update pushes the item's id, name and unit text into its chart, and
 * ChartView.setValStr turns that text into a new reading, so a chart gains one point per update.
 * The row at position 0 is updated only on every second request.
 */
package com.jaltanex.core.diagview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jaltanex.core.diagview.ChartView;
import com.jaltanex.core.diagview.model.DiagItem;

import java.util.ArrayList;
import java.util.List;

public class ChartListAdapter extends BaseAdapter {

    protected Context context;
    protected List<DiagItem> items;
    protected List<ChartView> chartViews;
    /**
     * Counts requests for position 0 between updates, cycling 1, 2 and back to 0.
     */
    protected int counter;

    public ChartListAdapter(Context context, List<DiagItem> items) {
        this.context = context;
        this.items = items;
        chartViews = new ArrayList<ChartView>();
        counter = 0;
    }

    /**
     * Linear search by view id. It returns null when no chart has that id yet, and the first match
     * if ids repeat.
     */
    protected ChartView findChartView(int id) {
        for (ChartView view : chartViews) {
            if (id == view.getId()) {
                return view;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        DiagItem item = items.get(position);
        int id = item.getId();
        ChartView chartView = findChartView(id);
        if (chartView == null) {
            chartView = new ChartView(context);
            chartView.setId(id);
            chartViews.add(chartView);
        }

        // the first row is only refreshed on every second request
        if (position == 0) {
            // Example: the first request returns the chart untouched with counter at 1; the second
            // resets counter to 0 and falls through to the update. A skipped request also skips
            // the layout params and background below.
            ++counter;
            if (counter != 2) return chartView;
            else counter = 0;
        }

        chartView.setNumStr(String.valueOf(item.getId()));
        chartView.setNameStr(item.getName());
        chartView.setValStr(item.getUnit());
        // Half the list's current height, so two rows fill it.
        int height = parent.getHeight() / 2;
        chartView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // Enabled items get a translucent green gradient and others a translucent grey one; the
        // alpha byte 0x4F lets the list background show through.
        if (item.isEnabled()) {
            chartView.setGradientBackground(0x4F44EF56, 0x4F00B401);
        } else {
            chartView.setGradientBackground(0x4FD0D0D5, 0x4F8B8B90);
        }

        return chartView;
    }
}
