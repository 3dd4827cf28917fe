/*
 * Lists SpinnerItem rows, each with a 1-based number, a name and a Spinner whose choices come from
 * the item's own adapter. The chosen index is stored in the SpinnerItem, so it survives recycling
 * and is restored on the next bind. Each choice is reported by row position to the current
 * CarDiagFragment's dropDownItemClick. Rows are recycled through a ViewHolder in the view tag.
 */
package com.jaltanex.core.diagview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltanex.core.AppResources.IdRes;
import com.jaltanex.core.AppResources.LayoutRes;
import com.jaltanex.core.diagview.CarDiagFragment;
import com.jaltanex.core.diagview.model.SpinnerItem;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {
    private List<SpinnerItem> items;
    private LayoutInflater inflater;

    public DropDownAdapter(Context context, List<SpinnerItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(LayoutRes.diag_dropdown_item, parent, false);
            holder = new ViewHolder();
            holder.idView = (TextView) view.findViewById(IdRes.textViewDropDownId);
            holder.nameView = (TextView) view.findViewById(IdRes.textViewDropDownName);
            holder.spinner = (Spinner) view.findViewById(IdRes.mSpinner);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.idView.setText(String.valueOf(position + 1));
        holder.nameView.setText(items.get(position).getName());
        // The old listener, bound to whatever position this recycled row showed before, is
        // detached while the spinner's adapter and selection are replaced. The listener for this
        // position is attached only after both are set.
        holder.spinner.setOnItemSelectedListener(null);

        holder.spinner.setAdapter(items.get(position).getAdapter());
        // The stored index is restored only while it is below the choice count: a stored 5 with 3
        // choices leaves the spinner at its default.
        if (items.get(position).getSelected() < items.get(position).getAdapter().getCount()) {
            holder.spinner.setSelection(items.get(position).getSelected(), true);
        }

        // position is the row, while pos is the choice within that row's spinner.
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The choice is stored before the fragment is notified, so the item already holds it
            // when dropDownItemClick runs.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                // 更新当前状态
                items.get(position).setSelected(pos);

                // 通知
                CarDiagFragment.currentFragment.dropDownItemClick(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    class ViewHolder {
        public TextView idView;
        public TextView nameView;
        public Spinner spinner;
    }
}
