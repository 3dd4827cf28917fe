/*
 * Shows one button per string; clicking one passes its row position to the current
 * CarDiagFragment's tableActOnButton. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.jaltanex.core.diagview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jaltanex.core.AppResources.LayoutRes;
import com.jaltanex.core.diagview.CarDiagFragment;

import java.util.List;

public class TableActButtonAdapter extends BaseAdapter {

    private List<String> items;
    private LayoutInflater inflater;
    private Context context;

    public TableActButtonAdapter(Context context, List<String> items) {
        this.context = context;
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

    /**
     * 重写获取每项的视图的getView()函数
     */
    @Override
    public View getView(final int position, final View v, ViewGroup parent) {

        final ViewHolder holder;
        // The recycled view parameter is final, so this local holds either that view or a newly
        // inflated row.
        View view;

        if (v == null) {
            view = inflater.inflate(LayoutRes.diag_act_button, parent, false);
            holder = new ViewHolder();
            // The layout's root is cast to Button, and the cast throws ClassCastException if the
            // root of diag_act_button is anything else.
            holder.button = (Button) view;
            view.setTag(holder);
        } else {
            view = v;
            holder = (ViewHolder) view.getTag();
        }
        holder.button.setText(items.get(position));
        // Set on each bind so a recycled button reports the position it shows now. currentFragment
        // is read at click time.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // 通知当前界面按钮被点击了
                CarDiagFragment.currentFragment.tableActOnButton(position);

            }
        });

        return view;
    }

    // 在ListView当中，每个视图加载后都需要缓存起来，以免重复加载
    class ViewHolder {

        Button button = null;

    }

}
