/*
 * Draws a live data-stream table: a header with name and value labels, a ListView of DiagItem
 * rows, a hidden info line and a horizontally scrolling strip of action buttons. initViews builds
 * these and shares streamItems with a DiagTableAdapter. setStreamRow edits that list and notifies
 * the adapter when rows are added or removed. For value changes it writes into the visible row's
 * TextViews directly instead of rebinding the list. Header labels and button clicks go through the
 * static CarDiagFragment.currentFragment, so that fragment must be set before this view is built.
 */
package com.jaltanex.activity.diagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.activity.diagview.adapter.DiagTableAdapter;
import com.jaltanex.core.diagview.DiagStreamView;
import com.jaltanex.core.diagview.model.DiagItem;
import com.jaltanex.core.view.AlwaysMarqueeTextView;

import java.util.ArrayList;

public class DataStreamView extends DiagStreamView {
    DiagTableAdapter adapter;

    public DataStreamView(Context context) {
        super(context);
    }

    @Override
    public void setStreamRow(int index, String name, String value) {
        // An index past the end pads the list up to and including that index, numbering each new
        // row i + 1. For size 3 and index 5, rows numbered 4, 5 and 6 are added. With a null name
        // and value the padding rows are blank; otherwise every padding row gets the same name and
        // value.
        if (index >= streamItems.size()) {
            if (name == null && value == null) {
                for (int i = streamItems.size(); i <= index; i++) {
                    streamItems.add(new DiagItem(i + 1, "", "", "", false, false));
                }
            } else {
                for (int i = streamItems.size(); i <= index; i++) {
                    streamItems.add(new DiagItem(i + 1, name, value, value, false, false));
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // A null name and value at an index before the last row trims the following rows whose
            // name and unit are both blank. The i-- rechecks the row that slid into the removed
            // slot.
            if (name == null && value == null && index < streamItems.size() - 1) {
                for (int i = index + 1; i < streamItems.size(); i++) {
                    if ("".equals(streamItems.get(i).getName().trim())
                            && "".equals(streamItems.get(i).getUnit().trim())) {
                        streamItems.remove(i);
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        // The stored row takes the name, and the value goes into the item's unit field, which the
        // blank check above also reads.
        if (index >= 0 && index < streamItems.size() && name != null && value != null) {
            DiagItem item = streamItems.get(index);
            item.setName(name);
            item.setUnit(value);
        }

        int firstShowID = streamList.getFirstVisiblePosition();
        int lastShowID = streamList.getLastVisiblePosition();
        // Maps the list index to a child of the ListView, which holds only the visible rows. With
        // rows 10 to 18 visible, index 12 is child 2. Off-screen rows give -1 and are left for the
        // adapter to bind.
        int childIndex = index >= firstShowID && index <= lastShowID
                ? index - firstShowID
                : -1;
        if (streamList.getChildCount() > 0 && childIndex!=-1 && name != null && value != null) {
            TextView textView = (TextView) streamList.getChildAt(childIndex).findViewById(R.id.dataStreamValue);
            if (textView != null) {
                textView.setText(value);
            }
            textView = (TextView) streamList.getChildAt(childIndex).findViewById(R.id.dataStreamName);
            if (textView != null && ("".equals(textView.getText().toString()) || !name.equals(textView.getText().toString()))) {
                textView.setText(name);
            }
        }
    }


    @Override
    protected void initViews(Context context) {

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout llLayout = new LinearLayout(context);
        llLayout.setOrientation(HORIZONTAL);
        llLayout.setGravity(Gravity.CENTER);
        llLayout.setDividerDrawable(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
        llLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);

        // The name column takes all the width left over through weight 1, while the value column
        // below wraps its content. The 1-pixel bottom margin leaves a line under the header.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        layoutParams.setMargins(0, 0, 0, 1);
        nameView = new AlwaysMarqueeTextView(context);
        nameView.setText(CarDiagFragment.currentFragment.getLangStr("DIAG", "NAME", "name"));
        nameView.setTextSize(15);
        nameView.setTextColor(Color.WHITE);
        nameView.setPadding(30, 5, 30, 5);
        nameView.setBackgroundColor(getResources().getColor(R.color.button_normal));
        llLayout.addView(nameView, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        layoutParams.setMargins(0, 0, 0, 1);
        valueView = new TextView(context);
        valueView.setText(CarDiagFragment.currentFragment.getLangStr("DIAG", "VALUE", "value"));
        valueView.setTextSize(15);
        valueView.setTextColor(Color.WHITE);
        valueView.setPadding(30, 5, 30, 5);
        valueView.setBackgroundColor(getResources().getColor(R.color.button_normal));
        llLayout.addView(valueView, layoutParams);

        addView(llLayout);

        View view = LayoutInflater.from(context).inflate(R.layout.diag_act_table, this, false);
        streamList = (ListView) view.findViewById(R.id.dataStreamList);
        streamItems = new ArrayList<>();
        adapter = new DiagTableAdapter(context, streamItems);
        streamList.setAdapter(adapter);
        // Height 0 with weight 1 lets the list fill the space between the header and the info line
        // and buttons.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0, 1.0f);
        addView(view, layoutParams);

        infoView = new TextView(context);
        infoView.setTextSize(15);
        infoView.setTextColor(Color.WHITE);
        infoView.setPadding(10, 10, 10, 10);
        // Stays hidden until setInfo gets non-blank text.
        infoView.setVisibility(GONE);
        infoView.setBackgroundColor(getResources().getColor(R.color.button_normal));
        addView(infoView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        PaintDrawable lineDrawable = new PaintDrawable(Color.GRAY);
        float density = getResources().getDisplayMetrics().density;
        // The divider is one density unit wide: at a density of 2.0 it is 2 pixels wide with 20
        // pixels of padding.
        lineDrawable.setIntrinsicWidth((int) density);
        buttonLayout.setDividerDrawable(lineDrawable);
        buttonLayout.setDividerPadding((int) (density * 10));
        buttonLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.addView(buttonLayout);
        scrollView.setScrollBarSize((int) density);
        scrollView.setScrollbarFadingEnabled(false);
        addView(scrollView);
    }

    @Override
    public void addButton(final String name, final int id) {

        Button button = new Button(getContext());
        button.setPadding(40, 40, 40, 40);
        // Each button is at least half the screen wide, so three or more buttons exceed the screen
        // width and scroll.
        button.setMinWidth(getResources().getDisplayMetrics().widthPixels / 2);
        button.setTextSize(20);
        button.setText(name);
        // The id lets diagActBtnSetText find the button to relabel it.
        button.setId(id);
        button.setBackground(getResources().getDrawable(R.drawable.recyclerview_setting_item));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDiagFragment.currentFragment.actOnButton(id);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        buttonLayout.addView(button, layoutParams);
    }

    @Override
    public void setInfo(String info) {
        // Null, empty or whitespace-only text hides the line instead of showing an empty bar.
        if (info != null && !info.trim().isEmpty()) {
            infoView.setVisibility(VISIBLE);
            infoView.setText(info);
        } else {
            infoView.setVisibility(GONE);
        }
    }

    @Override
    public void setName(String text) {
        nameView.setText(text);
    }

    @Override
    public void setValue(String text) {
        valueView.setText(text);
    }
}
