/*
 * Shows a fixed-height list of labelled text inputs above a six-column grid of action buttons.
 * Callers can read typed text and change input text and button captions by position. Items and
 * labels are kept in lists shared with their adapters, and each addition is followed by
 * notifyDataSetChanged. Reading and writing input text goes straight to the row views, and the
 * ListView holds views only for rows on screen, so a row scrolled out of view reads as an empty
 * string.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.diagview.adapter.EditActButtonAdapter;
import com.jaltanex.core.diagview.adapter.EditItemAdapter;
import com.jaltanex.core.diagview.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class DiagEditView extends LinearLayout {

    private ListView editList;
    private GridView buttonGrid;

    private List<ActionItem> editItems;
    private List<String> buttonLabels;

    private EditItemAdapter editAdapter;
    private EditActButtonAdapter buttonAdapter;

    public DiagEditView(Context context) {
        super(context);
        editList = new ListView(context);
        buttonGrid = new GridView(context);
        editItems = new ArrayList<>();
        buttonLabels = new ArrayList<>();

        editAdapter = new EditItemAdapter(context, editItems);
        buttonAdapter = new EditActButtonAdapter(context, buttonLabels);

        setOrientation(VERTICAL);

        editList.setAdapter(editAdapter);
        editList.setPadding(10, 10, 10, 20);
        // The input list has a fixed height of 450 pixels, and the button grid below fills the
        // remaining height with MATCH_PARENT.
        LayoutParams editListParams = new LayoutParams(LayoutParams.MATCH_PARENT, 450);
        addView(editList, editListParams);

        buttonGrid.setAdapter(buttonAdapter);
        buttonGrid.setPadding(20, 10, 10, 10);
        buttonGrid.setNumColumns(6);
        LayoutParams buttonGridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(buttonGrid, buttonGridParams);

    }

    /**
     * Returns the trimmed text of the EditText in the row's on-screen view. An out-of-range
     * position, an off-screen row or a row without that field gives an empty string.
     */
    public String getEditText(int position) {
        String result = "";
        if (position >= 0 && position < editItems.size()) {
            int firstVisible = editList.getFirstVisiblePosition();
            int lastVisible = editList.getLastVisiblePosition();

            int childIndex = -1;
            // Converts the list position to a child index: with rows 4 to 9 visible, position 6 is
            // child 2.
            if (position >= firstVisible && position <= lastVisible)
                childIndex = position - firstVisible;

            if (childIndex != -1) {
                EditText editText = editList.getChildAt(childIndex).findViewById(AppResources.IdRes.editText1);
                if (editText != null)
                    result = editText.getText().toString().trim();
            }
        }

        return result;
    }

    /**
     * An out-of-range index appends the label instead of replacing one, so the new label always
     * lands at the end.
     */
    public void setButtonLabel(int index, String label) {
        if (index < this.buttonLabels.size() && index >= 0)
            this.buttonLabels.set(index, label);
        else
            this.buttonLabels.add(label);
        buttonAdapter.notifyDataSetChanged();
    }

    /**
     * The label, inputType and maxLen are stored together in a new ActionItem, which is appended
     * as the last row.
     */
    public void addEditItem(String label, int inputType, int maxLen) {
        editItems.add(new ActionItem(label, inputType, maxLen));
        editAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the stored label first, then the on-screen button. Any exception from the lookup,
     * the cast or setText is caught and printed, and only the list change remains.
     */
    public void setButtonText(int actId, String text) {
        if (!(actId >= 0 && actId < buttonLabels.size())) {
            return;
        }
        this.buttonLabels.set(actId, text);
        int firstVisible = buttonGrid.getFirstVisiblePosition();

        // For an off-screen id this index has no child, so getChildAt returns null and the
        // exception that follows is caught below.
        int childIndex = actId - firstVisible;

        try {
            Button button = (Button) buttonGrid.getChildAt(childIndex);
            button.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is stored as the item's hint and also set as the text of the visible EditText.
     * Null becomes an empty string in both places, and an unknown actId changes nothing.
     */
    public void setEditText(int actId, String hint) {
        Log.d("test", "setEditText" + actId + " " + hint);

        if (!(actId >= 0 && actId < editItems.size())) {
            return;
        }
        ActionItem item = editItems.get(actId);
        if (hint != null)
            item.setHint(hint);
        else
            item.setHint("");

        editItems.set(actId, item);

        int firstVisible = editList.getFirstVisiblePosition();
        // As in setButtonText, a row that is not on screen has no child at this index, and the
        // resulting exception is caught and printed.
        int childIndex = actId - firstVisible;

        try {
            EditText text = (EditText) editList.getChildAt(childIndex).findViewById(AppResources.IdRes.editText1);
            if (hint != null)
                text.setText(hint);
            else
                text.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
