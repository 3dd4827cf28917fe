/*
 * Shows a table of data rows under a name and value header, followed by an info text that stays
 * hidden until filled and a horizontally scrolling row of buttons. Rows are DiagItem objects in
 * streamItems, which DataStreamAdapter renders. setStreamRow edits that list and, for a row on
 * screen, also writes the new text straight into its views, because changing an existing row does
 * not call notifyDataSetChanged. Header labels and button clicks both go through
 * CarDiagFragment.currentFragment, which must be set before this view is built.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.diagview.adapter.DataStreamAdapter;
import com.jaltanex.core.diagview.model.DiagItem;
import com.jaltanex.core.view.MaxHeightTextView;

import java.util.ArrayList;
import java.util.List;

public class DiagStreamView extends LinearLayout {
    protected Context context;

    protected ListView streamList;
    protected List<DiagItem> streamItems;
    protected DataStreamAdapter streamAdapter;

    protected TextView nameView;
    protected TextView valueView;
    protected TextView infoView;
    protected LinearLayout buttonLayout;

    public DiagStreamView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Only relabels a button already present in buttonLayout and rebinds its click to actOnButton.
     * An unknown id does nothing, and addButton is what creates buttons.
     */
    public void setButtonText(final int id, String text) {
        Button button = (Button) buttonLayout.findViewById(id);
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarDiagFragment.currentFragment.actOnButton(id);
                }
            });
        }
    }

    /**
     * Growth example: with two rows and index 4, three rows are appended, passing i + 1 as the
     * first DiagItem argument, which gives 3, 4 and 5. Each new row gets value1 and value2, or
     * blanks when both are null.
     */
    public void setStreamRow(int index, String value1, String value2) {
        // Grow the list up to index, or drop the blank rows after index when both values are null
        if (index >= streamItems.size()) {
            if (value1 == null && value2 == null) {
                for (int i = streamItems.size(); i <= index; i++)
                    streamItems.add(new DiagItem(i + 1, "", "", "", false, false));
            } else {
                for (int i = streamItems.size(); i <= index; i++)
                    streamItems.add(new DiagItem(i + 1, value1, value2, value2, false, false));
            }
            streamAdapter.notifyDataSetChanged();
        } else if (value1 == null && value2 == null && index < streamItems.size() - 1)
            for (int i = index + 1; i < streamItems.size(); i++)
                if ("".equals(streamItems.get(i).getName().trim()) && "".equals(streamItems.get(i).getUnit().trim())) {
                    // Removing a row shifts the later rows down, so i steps back to recheck the
                    // row that moved into slot i. For example, rows [X, blank, Y, blank] with
                    // index 0 and both values null become [X, Y].
                    streamItems.remove(i);
                    i--;
                }

        // Both values must be non-null for a write, so a single null leaves the row untouched.
        // value1 becomes the item's name and value2 its unit.
        if (index >= 0 && index < streamItems.size() && value1 != null && value2 != null) {
            DiagItem item = streamItems.get(index);
            item.setName(value1);
            item.setUnit(value2);
        }

        // Maps index to a ListView child: with rows 10 to 15 visible, index 12 is child 2. Rows
        // off screen get no direct view update.
        int firstVisible = streamList.getFirstVisiblePosition();
        int lastVisible = streamList.getLastVisiblePosition();
        int itemTop = -1;
        if (index >= firstVisible && index <= lastVisible)
            itemTop = index - firstVisible;

        if (streamList.getChildCount() > 0 && itemTop != -1 && value1 != null && value2 != null) {
            TextView valueText = streamList.getChildAt(itemTop).findViewById(AppResources.IdRes.dataStreamValue);
            if (valueText != null)
                valueText.setText(value2);
            TextView nameText = streamList.getChildAt(itemTop).findViewById(AppResources.IdRes.dataStreamName);
            if (nameText != null) {
                // The name view is set only when its text differs from value1 or is empty, so an
                // unchanged name is not set again on each update.
                if (!"".equals(nameText.getText().toString()) && value1.equals(nameText.getText().toString())) {

                } else
                    nameText.setText(value1);
            }
        }
    }


    /**
     * Builds, from top to bottom, the header row, the inflated stream table, the hidden info text
     * and the scrolling button row. The stream table has weight 1 so it takes the spare height.
     * The method is protected so that subclasses can change the layout.
     */
    protected void initViews(Context context) {

        this.context = context;
        setOrientation(VERTICAL);
        int title_font = 25;
        int title_color = Color.BLACK;

        LinearLayout mLayout = new LinearLayout(context);
        mLayout.setOrientation(HORIZONTAL);
        mLayout.setGravity(Gravity.CENTER);
        // lp1 is shared by both header labels, and zero width with weight 1 splits the row in
        // half.
        LayoutParams lp1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        nameView = new TextView(context);
        nameView.setText(CarDiagFragment.currentFragment.getLangStr("DIAG", "NAME", "name"));
        nameView.setTextSize(title_font);
        nameView.setTextColor(title_color);
        nameView.setPadding(20, 5, 10, 5);
        mLayout.addView(nameView, lp1);

        valueView = new TextView(context);
        valueView.setText(CarDiagFragment.currentFragment.getLangStr("DIAG", "VALUE", "value"));
        valueView.setTextSize(title_font);
        valueView.setTextColor(title_color);
        mLayout.addView(valueView, lp1);
        addView(mLayout);

        // Inflated without a parent. Its compare view and title view are hidden below.
        View streamView = LayoutInflater.from(this.context)
                .inflate(AppResources.LayoutRes.diag_stream_table, null);

        streamList = streamView.findViewById(AppResources.IdRes.dataStreamList);
        TextView compareView = streamView.findViewById(AppResources.IdRes.dataStreamCmp);
        compareView.setVisibility(GONE);
        final View streamTitle = streamView.findViewById(AppResources.IdRes.title);
        streamTitle.setVisibility(GONE);

        streamList.setFastScrollEnabled(true);

        streamItems = new ArrayList<>();
        streamAdapter = new DataStreamAdapter(this.context, streamItems);
        streamList.setAdapter(this.streamAdapter);

        LayoutParams streamViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(streamView, streamViewParams);

        infoView = new MaxHeightTextView(context);
        infoView.setTextSize(15);
        infoView.setTextColor(Color.BLACK);
        infoView.setPadding(10, 10, 10, 10);
        // The info text is limited to 300 px in height and stays hidden until setInfo receives a
        // non-empty message.
        infoView.setMaxHeight(300);
        infoView.setVisibility(GONE);
        addView(infoView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        HorizontalScrollView hsv = new HorizontalScrollView(context);
        hsv.addView(buttonLayout);
        addView(hsv);
    }

    /**
     * The lookup searches this whole view, so an existing view with this id is relabelled and
     * given a new listener instead of a second button being added.
     */
    public void addButton(String label, final int id) {
        Button button = (Button) findViewById(id);
        if (button == null) {
            button = new Button(getContext());
            button.setMinWidth((int) (100f * getContext().getResources().getDisplayMetrics().density));
            button.setTextSize(20f);
            button.setId(id);
            buttonLayout.addView(button);
        }
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDiagFragment.currentFragment.actOnButton(id);
            }
        });
    }

    /**
     * An empty message clears the text but does not hide the view once it has been shown.
     */
    public void setInfo(String message) {
        infoView.setText(message);
        if (!message.isEmpty())
            infoView.setVisibility(VISIBLE);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }
}
