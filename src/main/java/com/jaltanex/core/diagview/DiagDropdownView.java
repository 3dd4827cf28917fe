/*
 * Builds a vertical screen with a list of named dropdowns above a six-column grid of action button
 * labels. Each dropdown is a SpinnerItem that holds its option list, an ArrayAdapter over that
 * list and the selected index. Dropdowns are addressed by their position in dropdownItems, and
 * their options come from a '$'-separated string. Options can later be appended, inserted or
 * removed. Each such edit builds a new SpinnerItem around the same list with a fresh ArrayAdapter
 * and stores it at the same index, shifting the selected index so that it keeps pointing at the
 * same option where possible.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.diagview.adapter.ActButtonAdapter;
import com.jaltanex.core.diagview.adapter.DropDownAdapter;
import com.jaltanex.core.diagview.model.SpinnerItem;
import com.jaltanex.core.tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class DiagDropdownView extends LinearLayout {

    protected Context context;

    protected ListView dropdownList;
    protected GridView buttonGrid;

    /**
     * Shared with dropdownAdapter. A position in this list is the dropdown id taken by every
     * public method.
     */
    protected ArrayList<SpinnerItem> dropdownItems;
    /**
     * Shared with buttonAdapter. A position in this list is the button id used by setButtonLabel
     * and setButtonText.
     */
    protected List<String> buttonLabels;

    protected DropDownAdapter dropdownAdapter;
    protected ActButtonAdapter buttonAdapter;


    /**
     * Returns the option count of one dropdown, or 0 for an unknown id, so an empty dropdown and a
     * missing one read the same.
     */
    public int getDropdownCount(int dropdownId) {
        int lens = 0;
        if (dropdownId >= 0 && dropdownId < this.dropdownItems.size()) {
            SpinnerItem item = this.dropdownItems.get(dropdownId);
            if (item != null) {
                lens = item.getItems().size();
            }
        }
        return lens;
    }

    /**
     * Worked shift: with options [A, B, C] and C selected (index 2), removing index 0 leaves [B,
     * C] and the selection becomes 1, which is still C. Removing the selected option itself, for
     * example index 2 with selection 2, also moves the selection back to 1, so the option before
     * it becomes selected.
     */
    public void removeDropdownOption(int dropdown_id, int option_index) {
        if (dropdown_id >= 0 && dropdown_id < this.dropdownItems.size()) {
            SpinnerItem item = this.dropdownItems.get(dropdown_id);
            List<String> list = item.getItems();
            int selected = item.getSelected();
            if (option_index >= 0 && option_index < list.size()) {
                list.remove(option_index);
                // The selected > 0 guard keeps the index from going negative. Removing index 0
                // while 0 is selected leaves the selection at 0, which is now the following
                // option.
                if (option_index <= selected && selected > 0) {
                    selected--;
                }
            }
            // The entry is rebuilt even when option_index is out of range. In that case only the
            // ArrayAdapter is new, and the list and selection are unchanged.
            SpinnerItem dropDown = new SpinnerItem(item.getName(), new ArrayAdapter<>(context,
                    AppResources.LayoutRes.diag_dropdown_list_item, list), list, selected);
            this.dropdownItems.set(dropdown_id, dropDown);

        }
    }

    /**
     * Appending after every existing option cannot move the selected index, so it is copied
     * unchanged.
     */
    public void addDropdownOption(int dropdown_id, String option) {
        if (option == null) {
            return;
        }
        if (dropdown_id >= 0 && dropdown_id < this.dropdownItems.size()) {
            SpinnerItem item = this.dropdownItems.get(dropdown_id);
            List<String> list = item.getItems();
            list.add(option);
            SpinnerItem dropDown = new SpinnerItem(item.getName(), new ArrayAdapter<>(context,
                    AppResources.LayoutRes.diag_dropdown_list_item, list), list, item.getSelected());
            this.dropdownItems.set(dropdown_id, dropDown);

        }
    }

    /**
     * option_index may equal the list size, which appends. Inserting at or before the selection
     * pushes it down: with [A, B] and B selected (1), inserting X at 1 gives [A, X, B] with
     * selection 2, still B. Inserting at 2 leaves the selection at 1.
     */
    public void insertDropdownOption(int dropdown_id, String option, int option_index) {
        if (option == null) {
            return;
        }
        if (dropdown_id >= 0 && dropdown_id < this.dropdownItems.size()) {
            SpinnerItem item = this.dropdownItems.get(dropdown_id);
            int selected = item.getSelected();
            List<String> list = item.getItems();
            if (option_index >= 0 && option_index <= list.size()) {
                list.add(option_index, option);
                if (option_index <= selected) {
                    selected++;
                }
            }
            SpinnerItem dropDown = new SpinnerItem(item.getName(), new ArrayAdapter<>(context,
                    AppResources.LayoutRes.diag_dropdown_list_item, list), list, selected);
            this.dropdownItems.set(dropdown_id, dropDown);

        }
    }

    public DiagDropdownView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Protected so that subclasses can replace the layout. The lists must be created before the
     * adapters that wrap them.
     */
    protected void initViews(Context context) {
        dropdownList = new ListView(context);
        buttonGrid = new GridView(context);

        dropdownItems = new ArrayList<>();
        buttonLabels = new ArrayList<>();

        dropdownAdapter = new DropDownAdapter(context, dropdownItems);
        buttonAdapter = new ActButtonAdapter(context, buttonLabels);

        setOrientation(VERTICAL);

        dropdownList.setAdapter(dropdownAdapter);
        dropdownList.setPadding(10, 10, 10, 20);
        // A height of 0 with weight 1 lets the dropdown list take whatever height the wrap-content
        // button grid below leaves free.
        LayoutParams dropdownListParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(dropdownList, dropdownListParams);

        buttonGrid.setAdapter(buttonAdapter);
        buttonGrid.setPadding(20, 10, 10, 10);
        buttonGrid.setNumColumns(6);
        LayoutParams buttonGridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(buttonGrid, buttonGridParams);
    }

    /**
     * A null name or option string adds nothing. For "A$$B$" the split gives A, an empty entry and
     * B, because split drops trailing empty strings, so the dropdown gets [A, B] with A selected.
     * An empty option string yields a dropdown with no options.
     */
    public void addDropdown(String name, String iLists) {
        if (name == null || iLists == null) {
            return;
        }
        // Options are separated by '$'; empty entries are skipped
        List<String> list = new ArrayList<>();
        String[] temp_items = iLists.split("\\$");
        for (String item : temp_items) {
            if (!"".equals(item))
                list.add(item);
        }
        dropdownItems.add(new SpinnerItem(name, new ArrayAdapter<>(context,
                AppResources.LayoutRes.diag_dropdown_list_item, list), list, 0));
        dropdownAdapter.notifyDataSetChanged();
    }

    /**
     * An unknown id reads as 0, the same as a dropdown with its first option selected.
     */
    public int getDropdownSelected(int dropdownId) {
        int selected = 0;
        if (dropdownId >= 0 && dropdownId < this.dropdownItems.size()) {
            SpinnerItem item = this.dropdownItems.get(dropdownId);
            if (item != null) {
                selected = item.getSelected();
            }
        }
        return selected;
    }

    /**
     * An index outside the option list falls back to 0. The stored SpinnerItem is replaced first,
     * and the on-screen Spinner is moved only when that row is currently visible.
     */
    public void setDropdownSelected(final int dropdown_id, int new_index) {
        if (dropdown_id >= 0 && dropdown_id < this.dropdownItems.size()) {
            SpinnerItem item = this.dropdownItems.get(dropdown_id);
            List<String> list = item.getItems();
            if (new_index < 0 || new_index >= list.size()) {
                new_index = 0;
            }
            SpinnerItem dropdown = new SpinnerItem(item.getName(), new ArrayAdapter<>(context,
                    AppResources.LayoutRes.diag_dropdown_list_item, list), list, new_index);
            this.dropdownItems.set(dropdown_id, dropdown);

            // A ListView holds child views only for visible rows, so the dropdown id is converted
            // to a child index. For example, with rows 3 to 8 visible, dropdown 5 is child 2.
            int firstVisible = dropdownList.getFirstVisiblePosition();
            int lastVisible = dropdownList.getLastVisiblePosition();
            int childIndex = -1;
            if (dropdown_id >= firstVisible && dropdown_id <= lastVisible) {
                childIndex = dropdown_id - firstVisible;
            }
            if (childIndex != -1) {
                // If the spinner lookup fails, the exception is only logged, and the model change
                // made above still stands.
                try {
                    Spinner spinner = dropdownList.getChildAt(childIndex).findViewById(AppResources.IdRes.mSpinner);
                    spinner.setSelection(new_index, true);
                } catch (Exception e) {
                    FileLogger.debug("setDropDownItemSelectCell:" + e.toString());
                }
            }
        }
    }

    /**
     * An index outside the list appends instead of replacing, so setButtonLabel(9, x) on three
     * labels puts x at position 3, not 9.
     */
    public void setButtonLabel(int index, String label) {
        if (index < this.buttonLabels.size() && index >= 0) {
            this.buttonLabels.set(index, label);

        } else
            this.buttonLabels.add(label);
        buttonAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the text of the selected option, or an empty string for an unknown id.
     */
    public String getDropdownValue(int dropdownId) {
        String text = "";
        if (dropdownId >= 0 && dropdownId < this.dropdownItems.size()) {
            SpinnerItem item = this.dropdownItems.get(dropdownId);
            // A dropdown without options keeps selection 0 and reads as "".
            if (item.getSelected() < item.getItems().size()) {
                text = item.getItems().get(item.getSelected());
            }
        }
        return text;
    }

    /**
     * Unlike setButtonLabel, this ignores unknown ids and does not notify the adapter. It updates
     * the label list and, when the button is on screen, sets that button's text directly.
     */
    public void setButtonText(int actId, String text) {
        if (actId >= 0 && actId < this.buttonLabels.size()) {
            this.buttonLabels.set(actId, text);
            int firstVisible = buttonGrid.getFirstVisiblePosition();
            int lastVisible = buttonGrid.getLastVisiblePosition();
            int childIndex = -1;
            // The same visible-range conversion as for dropdowns: with grid cells 6 to 11 visible,
            // actId 8 is child 2.
            if (actId >= firstVisible && actId <= lastVisible) {
                childIndex = actId - firstVisible;
            }
            if (childIndex != -1) {
                try {
                    Button button = buttonGrid.getChildAt(childIndex).findViewById(AppResources.IdRes.act_button);
                    button.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
