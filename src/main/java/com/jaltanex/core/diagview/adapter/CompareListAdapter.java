/*
 * Lists SelectableItem rows, each with a 1-based number, the item's name and a checkbox that
 * mirrors isSelected. Rows are recycled through a ViewHolder stored in each view's tag, and each
 * bind rewrites all three views from the item. The checkbox only shows the state: no listener is
 * attached to it here, so the item's selection does not change through this adapter.
 */
package com.jaltanex.core.diagview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltanex.core.AppResources.IdRes;
import com.jaltanex.core.AppResources.LayoutRes;
import com.jaltanex.core.diagview.model.SelectableItem;

import java.util.List;

/**
 * 可选择
 */
public class CompareListAdapter extends BaseAdapter {

    private List<SelectableItem> items;
    private LayoutInflater inflater;
    private Context context;
    private int mode = 0;

    public CompareListAdapter(Context context, List<SelectableItem> items, int mode) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row position doubles as the id.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * 重写获取每项的视图的getView()函数
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(LayoutRes.diag_compare_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(IdRes.textViewName);
            holder.idView = (TextView) view.findViewById(IdRes.textViewId);
            holder.checkBox = (CheckBox) view.findViewById(IdRes.radioButtonSelect);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameView.setText(items.get(position).getName());
        // Numbering starts at 1, so position 0 shows " 1.".
        holder.idView.setText(" " + (position + 1) + ".");
        // Both states are set explicitly because a recycled row still carries the checkbox state
        // of the item it showed before.
        if (items.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return view;
    }

    // 在ListView当中，每个视图加载后都需要缓存起来，以免重复加载
    class ViewHolder {
        public TextView nameView = null;
        public TextView idView = null;
        public CheckBox checkBox = null;
    }
}
