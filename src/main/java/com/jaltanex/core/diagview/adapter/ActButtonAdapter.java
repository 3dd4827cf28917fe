/*
 * Shows one button per string and recycles rows through a ViewHolder kept in each row's tag. Each
 * bind sets the label and a new click listener that passes the row position to the current
 * CarDiagFragment's dropDownActOnButton.
 */
package com.jaltanex.core.diagview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jaltanex.core.AppResources.IdRes;
import com.jaltanex.core.AppResources.LayoutRes;
import com.jaltanex.core.diagview.CarDiagFragment;

import java.util.List;

public class ActButtonAdapter extends BaseAdapter {

    private List<String> items;
    private LayoutInflater inflater;

    public ActButtonAdapter(Context context, List<String> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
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

        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(LayoutRes.diag_act_button, parent, false);
            holder = new ViewHolder();
            // The button is looked up by id inside the inflated row and cached, so recycled rows
            // skip the lookup.
            holder.button = (Button) view.findViewById(IdRes.act_button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.button.setText(items.get(position));
        // Replaced on every bind so a recycled row reports the position it now shows.
        // currentFragment is read when the click happens, not at bind time.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // 通知当前界面按钮被点击了
                CarDiagFragment.currentFragment.dropDownActOnButton(position);

            }
        });

        return view;
    }

    class ViewHolder {

        Button button = null;

    }

}
