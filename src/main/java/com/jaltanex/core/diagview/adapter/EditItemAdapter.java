/*
 * Builds one input row per ActionItem: a 1-based number, the item's title and an EditText whose
 * keyboard type, width and starting text come from the item. Whenever a field gains or loses
 * focus, its trimmed text is passed to the current CarDiagFragment's setInputResult if it is not
 * empty. Rows are recycled through a ViewHolder in the view tag, and every field is reconfigured
 * on each bind.
 */
package com.jaltanex.core.diagview.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltanex.core.AppResources.IdRes;
import com.jaltanex.core.AppResources.LayoutRes;
import com.jaltanex.core.diagview.CarDiagFragment;
import com.jaltanex.core.diagview.model.ActionItem;

import java.util.List;

/**
 * 输入项
 */
public class EditItemAdapter extends BaseAdapter {

    private List<ActionItem> items;
    private LayoutInflater inflater;
    private Context context;

    public EditItemAdapter(Context context, List<ActionItem> items) {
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
    public long getItemId(int id) {
        return id;
    }

    /**
     * 重写获取每项的视图的getView()函数
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(LayoutRes.diag_edit_item, parent, false);
            holder = new ViewHolder();
            holder.idView = (TextView) view.findViewById(IdRes.textViewEditId);
            holder.nameView = (TextView) view.findViewById(IdRes.textViewEditName);
            holder.editText = (EditText) view.findViewById(IdRes.editText1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Evaluated left to right, so the int sum comes first and then the string: position 2
        // shows "3".
        holder.idView.setText(1 + position + "");
        holder.nameView.setText(items.get(position).getTitle());

        int defaultType = InputType.TYPE_CLASS_TEXT;
        // Type 1 selects a signed decimal number keyboard; any other type keeps plain text.
        switch (items.get(position).getType()) {
            case 1:
                defaultType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
        }
        holder.editText.setInputType(defaultType);
        // getFlags is used as the maximum width in ems.
        holder.editText.setMaxEms(items.get(position).getFlags());

        // setText, not setHint: the item's hint becomes real text, so an unedited field still
        // reports it when focus changes.
        holder.editText.setText(items.get(position).getHint());
        // hasFocus is not checked, so the text is reported both when focus arrives and when it
        // leaves. The callback receives only the text, not the row position.
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                // 触发输入确认
                String num = holder.editText.getText().toString().trim();
                if (!"".equals(num)) {

                    // 当前界面取到输入的信息
                    CarDiagFragment.currentFragment.setInputResult(num);
                }
            }
        });

        return view;
    }

    // 在ListView当中，每个视图加载后都需要缓存起来，以免重复加载
    class ViewHolder {
        public TextView idView;
        public TextView nameView;
        public EditText editText;
    }

}
