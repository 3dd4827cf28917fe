/*
 * Shows a scrollable grid of menu buttons, at most maxButtons of them, with an optional message
 * bar beneath. Each button carries its integer id as its tag, which setMenuButtonText uses to find
 * it. A click sends that id and the current scroll offset to
 * CarDiagFragment.currentFragment.MenuOnButton. The scroll area starts invisible and is shown at
 * the offset passed to addMenuButton after the next layout pass, so a caller can restore a
 * position that an earlier click reported.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.diagview.report.ReportDialogs;

import java.util.ArrayList;
import java.util.List;

public class DiagMenuView extends LinearLayout {
    /**
     * Limit on the number of children in menuGrid. addMenuButton ignores any button beyond it.
     */
    protected int maxButtons = 200;
    protected GridLayout menuGrid;
    protected ScrollView scrollView;
    private TextView menuMessageView;

    public DiagMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        scrollView = new ScrollView(context);
        // The layout is inflated without a parent, and its root must be a support GridLayout for
        // this cast to succeed.
        menuGrid = (GridLayout) inflate(context, AppResources.LayoutRes.diag_menu, null);
        scrollView.addView(menuGrid);
        scrollView.setVisibility(View.INVISIBLE);
        // A height of 0 with weight 1 gives the scroll area all the height the message bar leaves
        // free.
        LayoutParams lpTree = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        addView(scrollView, lpTree);

        menuMessageView = new TextView(context);
        menuMessageView.setTextColor(Color.BLACK);
        menuMessageView.setTextSize(27);
        menuMessageView.setPadding(20, 20, 20, 20);
        menuMessageView.setBackgroundColor(0xffaaaaaa);
        menuMessageView.setGravity(Gravity.CENTER_VERTICAL);
        menuMessageView.setVisibility(View.GONE);
        addView(menuMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the buttons are removed. The scroll view keeps its visibility and the message bar keeps
     * its text.
     */
    public void clearMenu() {
        menuGrid.removeAllViews();
    }

    /**
     * Buttons are found by the tag set from the id in addMenuButton. A null or empty value leaves
     * the caption unchanged.
     */
    public void setMenuButtonText(String value, final int id) {
        Button button = (Button) findViewWithTag(id);
        if (button != null && value != null && !value.isEmpty())
            button.setText(value);
    }

    /**
     * Nothing is added once maxButtons children exist. For the text "#  Engine" the button is
     * start-aligned and reads "Engine", while any other text is only trimmed.
     */
    public void addMenuButton(String text, final int id, final int scrollY) {
        if (menuGrid.getChildCount() >= maxButtons)
            return;
        Button button = (Button) LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.diag_menu_button, this, false);
        button.setTag(id);
        // A leading '#' marks a start-aligned entry
        if (text.startsWith("#")) {
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            button.setText(text.substring(1).trim());
        } else {
            button.setText(text.trim());
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDiagFragment.currentFragment.MenuOnButton(id, scrollView.getScrollY());
            }
        });
        // Both specs use an undefined position with weight 1, so each button takes the next free
        // cell and the cells share spare space evenly.
        GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        menuGrid.addView(button, layoutParams);
        // Posted so that the scroll is applied after the new button has been laid out. Each added
        // button queues this again with the same offset.
        post(new Runnable() {
            @Override
            public void run() {
                scrollView.setScrollY(scrollY);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds one DtcItem per grid child, in grid order, with the button's caption as the name.
     */
    public List<ReportDialogs.DtcItem> getDataForReport() {
        List<ReportDialogs.DtcItem> dtcItems = new ArrayList<ReportDialogs.DtcItem>();
        for (int i = 0; i < menuGrid.getChildCount(); i++) {
            ReportDialogs.DtcItem item = new ReportDialogs.DtcItem();
            item.name = (String) ((TextView) menuGrid.getChildAt(i)).getText();
            dtcItems.add(item);
        }
        return dtcItems;
    }

    /**
     * The message bar stays hidden until the first message arrives, and nothing here hides it
     * again.
     */
    public void setMenuMessage(String text) {
        if (menuMessageView.getVisibility() != VISIBLE) {
            menuMessageView.setVisibility(VISIBLE);
        }
        menuMessageView.setText(text);
    }
}
