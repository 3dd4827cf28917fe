/*
 * Adds menu buttons to the core menu view's grid, up to maxButtons. When clicked, each button
 * reports its id and the current scroll offset to CarDiagFragment.currentFragment.
 */
package com.jaltanex.activity.diagview;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jaltanex.R;

public class DiagMenuView extends com.jaltanex.core.diagview.DiagMenuView{

    public DiagMenuView(Context context) {
        super(context);
    }

    @Override
    public void addMenuButton(final String name, final int buttonId, final int scrollPosition) {

        // Calls beyond maxButtons are ignored without notice.
        if (menuGrid.getChildCount() >= maxButtons)
            return;
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.diag_menu_button, DiagMenuView.this, false);
        button.setTag(buttonId);

        // A leading "#" is dropped and the label is aligned to the start instead of centered; for
        // example, "# Read codes" shows "Read codes" left-aligned.
        if (name.startsWith("#")) {
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            button.setText(name.substring(1).trim());
        } else {
            button.setText(name.trim());
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the scroll offset lets the next menu come back to this position through
                // scrollPosition.
                CarDiagFragment.currentFragment.MenuOnButton(buttonId, scrollView.getScrollY());
            }
        });
        // Weight 1 on both the row and column specs stretches the cells evenly across the grid.
        GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED,1f);
        GridLayout.Spec colSpec = GridLayout.spec(GridLayout.UNDEFINED,1f);
        GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
        gridLayoutParams.bottomMargin = (int) (15f * getResources().getDisplayMetrics().density);
        menuGrid.addView(button, gridLayoutParams);
        // scroll menu to navigation position
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after the new button is laid out; the view is made
                // visible only at that point.
                scrollView.setScrollY(scrollPosition);
                scrollView.setVisibility(VISIBLE);
            }
        });
    }
}
