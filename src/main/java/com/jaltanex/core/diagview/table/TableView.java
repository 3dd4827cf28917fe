/*
 * Draws a grid as a vertical stack of an optional title row, a scrolling ListView of cell rows and
 * an optional row of buttons. Callers add cells in strict row and column order with addCell, may
 * change codes and texts later, and call refresh so the ListView rebinds. TableAdapter turns each
 * row of Cell objects into CellView children, whose code picks editor, selector, label or
 * clickable text. Edits are written back into the Cell, while cell and button clicks go to
 * CarDiagFragment.currentFragment. setColumnsWeights has to be called before setTableTitle and
 * before rows are drawn.
 */
package com.jaltanex.core.diagview.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.diagview.CarDiagFragment;
import com.jaltanex.core.tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class TableView extends LinearLayout {

    /**
     * Layout weight per column, read by the title row and every cell row, so it needs at least as
     * many entries as the widest row. Cell rows use a weight sum of 100, so weights like {30, 70}
     * fill a row exactly.
     */
    private int[] columnWeights;
    /**
     * Margin in pixels around each cell; the gray backgrounds of the title row and list show
     * through it as grid lines.
     */
    private int cellMargin = 1;
    private LinearLayout titleRow;
    /**
     * Cells by row, then column; the same list object is handed to the adapter, so changes appear
     * after refresh.
     */
    private List<List<Cell>> rows;
    private TableAdapter adapter;
    private ListView listView;
    private LinearLayout buttonRow;
    private LinearLayout.LayoutParams buttonParams;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setPadding(20, 20, 20, 20);

        titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setBackgroundColor(Color.GRAY);
        titleRow.setPadding(cellMargin * 2, cellMargin * 2, cellMargin * 2, 0);
        titleRow.setVisibility(View.GONE);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 50);
        addView(titleRow, titleParams);

        rows = new ArrayList<>();
        listView = new ListView(context);
        listView.setBackgroundColor(Color.GRAY);
        listView.setPadding(cellMargin * 2, cellMargin * 2, cellMargin * 2, cellMargin * 2);
        adapter = new TableAdapter(context, rows);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take whatever height the title and button rows
        // leave.
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1);
        addView(listView, listViewParams);

        buttonRow = new LinearLayout(context);
        buttonRow.setVisibility(View.GONE);
        buttonRow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 50);
        buttonRowParams.setMargins(0, 20, 0, 0);
        addView(buttonRow, buttonRowParams);

        buttonParams = new LinearLayout.LayoutParams(180, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Appends one cell: row must be the current last row or the next new one, and col must equal
     * that row's cell count, otherwise -1 is returned. For example, with two rows, addCell(2, 0,
     * ...) starts a third row while addCell(0, ...) returns -1.
     */
    public int addCell(int row, int col, int cellType, String value) {
        List<Cell> cols = null;
        // The new row is added before the column check, so addCell(rows.size(), 1, ...) leaves an
        // empty row in rows and still returns -1.
        if (row == rows.size()) {
            cols = new ArrayList<>();
            rows.add(cols);
        } else {
            if (row == rows.size() - 1) {
                cols = rows.get(row);
            } else {
                return -1;
            }
        }
        if (col != cols.size()) {
            return -1;
        }
        Cell cell = new Cell();
        cell.row = row;
        cell.column = col;
        cell.code = cellType;
        cell.text = value;
        cols.add(cell);
        return (row + 1) * col;
    }

    /**
     * Returns false and changes nothing when either index is out of range; the screen shows the
     * new code only after refresh.
     */
    public boolean setCellCode(int row, int col, int cellCode) {
        if (row >= 0 && row < rows.size()) {
            List<Cell> cells = rows.get(row);
            if (col >= 0 && col < cells.size()) {
                cells.get(col).code = cellCode;
                return true;
            }
        }
        return false;
    }

    public boolean setCellText(int row, int col, String cellText) {
        if (row >= 0 && row < rows.size()) {
            List<Cell> cells = rows.get(row);
            if (col >= 0 && col < cells.size()) {
                cells.get(col).text = cellText;
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the setters, no range check is made, so an index outside the table makes List.get
     * throw IndexOutOfBoundsException.
     */
    public int getCellCode(int row, int col) {
        return rows.get(row).get(col).code;
    }

    public String getCellText(int row, int col) {
        return rows.get(row).get(col).text;
    }

    /**
     * Buttons go in order from 0: the index is accepted only when it equals the current button
     * count, otherwise false is returned. The first success shows the button row.
     */
    public boolean addButton(final int index, final String buttonText) {
        boolean success = false;
        if (index == buttonRow.getChildCount()) {
            if (buttonRow.getVisibility() == View.GONE) {
                buttonRow.setVisibility(View.VISIBLE);
            }
            Button button = new Button(getContext());
            button.setTextSize(25);
            button.setGravity(Gravity.CENTER);
            button.setText(buttonText);
            // The handler keeps its own index and passes it to the fragment in
            // CarDiagFragment.currentFragment, which has to be set when the button is pressed.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileLogger.error(TableView.class.getName(), "button click index = " + index);
                    CarDiagFragment.currentFragment.tableviewButtonClicked(index);
                }
            });
            buttonRow.addView(button, buttonParams);
            success = true;
        }
        return success;
    }

    public void setColumnsWeights(int[] weights) {
        this.columnWeights = weights;
    }

    /**
     * Each title text takes the weight at its index, so items.length must not exceed
     * columnWeights.length. Every call adds more views rather than replacing earlier ones. The
     * title row has no weight sum, so its columns line up with the cell rows only when the weights
     * total 100.
     */
    public void setTableTitle(String[] items) {
        titleRow.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp;
        for (int i = 0; i < items.length; i++) {
            lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, columnWeights[i]);
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setTextSize(25);
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.CYAN);
            item.setText(items[i]);
            lp.setMargins(cellMargin, cellMargin, cellMargin, 0);
            titleRow.addView(item, lp);
        }
    }

    /**
     * Positions outside the current rows are ignored.
     */
    public void setCurrPos(int pos) {
        if (pos >= 0 && pos < rows.size()) {
            listView.setSelection(pos);
        }
    }

    /**
     * Needed after addCell, setCellCode or setCellText, since the ListView reads rows only when it
     * rebinds.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private class TableAdapter extends BaseAdapter {
        private Context context;
        private List<List<Cell>> rows;
        private int weightSum;
        private AbsListView.LayoutParams rowParams;

        public TableAdapter(Context context, List<List<Cell>> rows) {
            this.context = context;
            this.rows = rows;
            // Each column weight becomes a percentage of the row width; weights totalling less
            // than 100 leave part of the row empty.
            weightSum = 100;
            rowParams = new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, 50);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int pos) {
            return rows.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int row_id, View view, ViewGroup parent) {
            LinearLayout rowView;
            final List<Cell> cells = rows.get(row_id);
            // A fresh row view gets one CellView per cell, each weighted by its column, so the
            // loop below finds every child already in place.
            if (view == null) {
                rowView = new LinearLayout(context);
                rowView.setLayoutParams(rowParams);
                rowView.setWeightSum(weightSum);
                rowView.setOrientation(HORIZONTAL);
                rowView.setGravity(Gravity.CENTER_VERTICAL);
                for (int i = 0; i < cells.size(); i++) {
                    LinearLayout.LayoutParams params;
                    params = new LinearLayout.LayoutParams(
                            0, LayoutParams.MATCH_PARENT, columnWeights[i]);
                    params.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
                    rowView.addView(new CellView(context), params);
                }
            } else {
                rowView = (LinearLayout) view;
            }

            // A recycled row may have fewer children than this row has cells, so missing cells are
            // added here; the extra ones of a wider row are removed after the loop. The listener is
            // rebuilt on every bind so edits and clicks go to the cell now shown, not the one this
            // view showed before.
            for (int i = 0; i < cells.size(); i++) {

                final Cell cell = cells.get(i);
                CellView cellView;
                if (i < rowView.getChildCount()) {
                    cellView = (CellView) rowView.getChildAt(i);
                } else {
                    cellView = new CellView(context);
                    LinearLayout.LayoutParams params;
                    params = new LinearLayout.LayoutParams(
                            0, LayoutParams.MATCH_PARENT, columnWeights[i]);
                    params.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
                    rowView.addView(cellView, params);
                }

                // The listener captures this Cell, so typed text goes straight into the data and a
                // click reports the cell's own position.
                EditListener listener = new EditListener() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        cell.text = editable.toString();
                        FileLogger.error("afterTextChanged", cell.text);
                    }

                    @Override
                    public void onClick(View view) {
                        // Reports the row and column stored in the Cell by addCell, not the list
                        // position.
                        CarDiagFragment.currentFragment.tableviewItemClciked(cell.row, cell.column);
                    }
                };

                cellView.setMode(cell.code, cell.text, listener);
            }
            while (rowView.getChildCount() > cells.size()) {
                rowView.removeViewAt(cells.size());
            }

            return rowView;
        }

    }

    /**
     * Data for one cell: code picks how CellView shows it (modes 1 to 4) and text holds the shown
     * or edited string.
     */
    private class Cell {
        public int row;
        public int column;
        public int code;
        public String text;
    }

    /**
     * No-op base for both interfaces, so getView overrides only afterTextChanged and onClick; one
     * object serves as both text watcher and click handler.
     */
    private class EditListener implements TextWatcher, OnClickListener {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Shows pressedColor while the view is pressed and normalColor in every other state.
     */
    private class ColorStateDrawable extends StateListDrawable {
        public ColorStateDrawable(int pressedColor, int normalColor) {
            this.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(pressedColor));
            this.addState(new int[]{-android.R.attr.state_pressed},
                    new ColorDrawable(normalColor));
        }

    }

    /**
     * 单元格视图
     */
    private class CellView extends FrameLayout {

        /**
         * label and editor fill the same frame and only one is visible at a time; current points
         * to the one setMode last showed.
         */
        private TextView label;
        private TextView editor;
        private TextView current;

        public CellView(Context context) {
            super(context);
            label = new TextView(context);
            editor = new EditText(context);

            label.setTextSize(25);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.BLACK);

            editor.setTextSize(25);
            editor.setTextColor(Color.BLACK);
            editor.setGravity(Gravity.CENTER);
            editor.setBackgroundColor(Color.WHITE);

            // setCompoundDrawables draws with the drawable's current bounds, so the icon is first
            // sized to 25sp square; without this it would have empty bounds.
            Drawable drawable = getResources().getDrawable(AppResources.DrawableRes.top_record);
            if (drawable != null) {
                drawable.setBounds(0, 0,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
                                getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25,
                                getResources().getDisplayMetrics()));
                editor.setCompoundDrawables(null, null, drawable, null);
            }
            editor.setEnabled(true);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            current = label;
        }

        /**
         * Mode 1 shows the editor, 2 a pressable white selector, 3 a disabled gray label and 4 a
         * pressable green text; any other code leaves the cell as a recycled view last showed it.
         */
        public void setMode(int mode, String text, EditListener listener) {
            switch (mode) {
                case 1:
                    label.setVisibility(View.GONE);
                    editor.setVisibility(View.VISIBLE);
                    // The previous watcher, kept in the tag, is removed before setText; otherwise
                    // setting the new text would fire it and overwrite the text of the cell this
                    // view showed before. The new watcher is added only after setText.
                    EditListener old = (EditListener) editor.getTag();
                    if (old != null) {
                        editor.removeTextChangedListener(old);
                    }
                    editor.setText(text);
                    editor.addTextChangedListener(listener);
                    editor.setTag(listener);
                    current = editor;
                    break;

                case 2:// Selector
                    editor.setVisibility(View.GONE);
                    label.setVisibility(View.VISIBLE);
                    label.setText(text);
                    current = label;
                    // Background, click handler and enabled state are set in every label mode
                    // because the same label is reused across modes and rows.
                    current.setBackground(new ColorStateDrawable(0xFFEEEEEE, Color.WHITE));
                    current.setOnClickListener(listener);
                    current.setEnabled(true);
                    break;

                case 3:// label
                    editor.setVisibility(View.GONE);
                    label.setVisibility(View.VISIBLE);
                    label.setText(text);
                    current = label;
                    current.setBackgroundColor(0xFFEEEEEE);
                    // Clearing the handler stops a listener left by mode 2 or 4 from firing on
                    // this read-only label.
                    current.setOnClickListener(null);
                    current.setEnabled(false);
                    break;

                case 4:// 可点击的文本框
                    editor.setVisibility(View.GONE);
                    label.setVisibility(View.VISIBLE);
                    label.setText(text);
                    current = label;
                    current.setBackground(new ColorStateDrawable(0xFFEEEEEE, Color.GREEN));
                    current.setOnClickListener(listener);
                    current.setEnabled(true);
                    break;
            }
        }
    }
}
