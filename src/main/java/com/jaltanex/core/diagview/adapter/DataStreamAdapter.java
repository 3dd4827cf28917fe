/*
 * Shows a data stream table with one row per DiagItem: its id, its name, a comparison value and
 * the reading text. The comparison column appears only for selected items, and enabled items are
 * highlighted in opaque green. Rows are recycled through a ViewHolder in the view tag, so every
 * column and the background are rewritten on each bind.
 */
package com.jaltanex.core.diagview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltanex.core.AppResources.IdRes;
import com.jaltanex.core.AppResources.LayoutRes;
import com.jaltanex.core.diagview.model.DiagItem;

import java.util.List;

/**
 * 数据流适配器
 */
public class DataStreamAdapter extends BaseAdapter {

    /**
     * Public and read on every getView, so rows follow a changed list only after
     * notifyDataSetChanged.
     */
    public List<DiagItem> items;

    public LayoutInflater inflater;

    public DataStreamAdapter(Context context, List<DiagItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);

    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(LayoutRes.diag_stream_table_item, parent, false);
            holder = new ViewHolder();
            holder.idView = (TextView) view.findViewById(IdRes.dataStreamId);
            holder.nameView = (TextView) view.findViewById(IdRes.dataStreamName);
            holder.compareView = (TextView) view.findViewById(IdRes.dataStreamCmp);
            holder.valueView = (TextView) view.findViewById(IdRes.dataStreamValue);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.idView.setText(String.valueOf(items.get(position).getId()));
        holder.nameView.setText(items.get(position).getName());
        // getValue fills the compare column. GONE rather than INVISIBLE removes its space for
        // unselected items.
        holder.compareView.setText(items.get(position).getValue());
        holder.compareView.setVisibility(items.get(position).isSelected() ? View.VISIBLE : View.GONE);
        // The value column shows getUnit, the same text that ChartListAdapter passes to
        // ChartView.setValStr as a reading.
        holder.valueView.setText(items.get(position).getUnit());

        // The transparent branch is needed to clear green left behind on a recycled row.
        if (items.get(position).isEnabled()) {
            view.setBackgroundColor(0xFF44EF56);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    class ViewHolder {
        public TextView idView;        // Id
        public TextView nameView;      // name
        public TextView compareView;   // compare
        public TextView valueView;     // value

    }

}
