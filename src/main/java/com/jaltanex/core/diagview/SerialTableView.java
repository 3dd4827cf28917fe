/*
 * Shows a titled, scrolling table with three columns: a row number, a name and a value. The
 * constructor adds a gray header row and ten blank rows to the table only. updateRow works on its
 * own rows list, appending hidden numbered rows below those as needed and showing a row when it
 * gets a name. The header labels come from CarDiagFragment.currentFragment, which must be set
 * before construction.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class SerialTableView extends LinearLayout {
    private ArrayList<TableRow> rows;
    private TableLayout table;
    private TextView titleView;

    public SerialTableView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        this.rows = new ArrayList<TableRow>();
        this.titleView = new TextView(context);
        this.titleView.setTextSize(30f);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setGravity(Gravity.CENTER);
        addView(this.titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.table = new TableLayout(context);
        // The black background shows through the 1 px padding and the cell margins as grid lines
        // between the white or gray cells.
        this.table.setBackgroundColor(Color.BLACK);
        this.table.setPadding(1, 1, 1, 1);
        this.table.addView(createRow(CarDiagFragment.currentFragment.getLangStr("DIAG", "SERIAL", "No."), CarDiagFragment.currentFragment.getLangStr("DIAG", "NAME", "Name"), CarDiagFragment.currentFragment.getLangStr("DIAG", "VALUE", "Value"), true));

        for (int i = 0; i < 10; ++i) {
            TableRow row = createRow("", "", "", false);
            this.table.addView(row);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(this.table);

        addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * The middle column gets weight 1 and so takes any spare width. In body rows its text is
     * start-aligned, while the other cells are centered.
     */
    private TableRow createRow(String s1, String s2, String s3, boolean header) {
        TableRow row = new TableRow(this.getContext());
        int color;
        if (header) {
            createCell(row, s1, Color.LTGRAY, Gravity.CENTER, 0);
            createCell(row, s2, Color.LTGRAY, Gravity.CENTER, 1);
            createCell(row, s3, Color.LTGRAY, Gravity.CENTER, 0);
        } else {
            color = Color.WHITE;
            createCell(row, s1, color, Gravity.CENTER, 0);
            createCell(row, s2, color, Gravity.START, 1);
            createCell(row, s3, color, Gravity.CENTER, 0);
        }
        return row;
    }

    /**
     * Returns null, building nothing, when row is null.
     */
    private TextView createCell(TableRow row, String content, int backgroundColor, int gravity, int weight) {
        if (row == null) return null;
        TextView cell = new TextView(this.getContext());
        cell.setText(content);
        cell.setBackgroundColor(backgroundColor);
        cell.setGravity(gravity);
        cell.setTextSize(30f);
        cell.setTextColor(Color.BLACK);
        cell.setPadding(10, 10, 10, 10);
        TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, weight);
        params.setMargins(1, 1, 1, 1);
        row.addView(cell, params);
        return cell;
    }

    /**
     * Shows name and value in the row at index, counted only among the rows this method appended;
     * a negative index changes nothing.
     */
    public void updateRow(int index, String name, String value) {
        // The rows up to index are appended, each numbered by its position + 1 and hidden; with an
        // empty name they stay hidden.
        if (index >= this.rows.size()) {
            // Worked case: with no rows yet, updateRow(2, "Speed,km/h", "40") appends rows
            // numbered 1 to 3. It then shows row 3 with the name Speed and the value 40.
            for (int i = this.rows.size(); i <= index; i++) {
                TableRow row = createRow(String.valueOf(i + 1), "", "", false);
                row.setVisibility(View.GONE);
                this.table.addView(row);
                this.rows.add(row);
            }
            if (name == null || name.isEmpty()) return;
        }

        // A null name leaves an existing row as it is.
        if ((index >= 0) && (index < this.rows.size()) && name != null) {
            // The name is split on | or , and only the first piece is shown, so "Speed,km/h" shows
            // Speed. An empty name for an existing row still makes that row visible.
            String[] arrayString = name.split("\\||,");
            TableRow row = this.rows.get(index);
            row.setVisibility(View.VISIBLE);

            TextView nameCell = (TextView) row.getChildAt(1);
            TextView valueCell = (TextView) row.getChildAt(2);

            if (nameCell != null ) {
                nameCell.setText(arrayString[0]);
            }
            if (valueCell != null) {
                valueCell.setText(value);
            }
        }
    }

    public void setName(String str) {
        this.titleView.setText(str);
    }
}
