/*
 * Shows one button per string; clicking one passes its row position to the current
 * CarDiagFragment's editActOnButton. Rows are recycled through a ViewHolder kept in the view tag.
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

public class EditActButtonAdapter extends BaseAdapter {

    private List<String> items;
    private LayoutInflater inflater;
    private Context context;

    public EditActButtonAdapter(Context context, List<String> items) {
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
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(LayoutRes.diag_act_button, parent, false);
            holder = new ViewHolder();
            // The inflated root itself is cast to Button, so this cast throws ClassCastException
            // unless the diag_act_button layout's root is a Button.
            holder.button = (Button) view;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.button.setText(items.get(position));
        // A fresh listener on each bind keeps the reported position in step with the row a
        // recycled button now shows. currentFragment is looked up at click time.
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 通知当前界面按钮被点击了
                CarDiagFragment.currentFragment.editActOnButton(position);
            }
        });
        return view;
    }

    class ViewHolder {
        Button button = null;
    }

}
