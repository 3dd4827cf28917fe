/*
 * Holds the data for one drop-down: a name, the option strings, the index of the chosen option and
 * the ArrayAdapter that shows them. The list and adapter are kept exactly as passed in, and
 * setSelected stores any index without a range check.
 */
package com.jaltanex.core.diagview.model;

import android.widget.ArrayAdapter;

import java.util.List;

/**
 * “下拉列表”Model类
 */
public class SpinnerItem {
    private String name;
    private List<String> items;
    private int selected;
    private ArrayAdapter<String> adapter;

    public SpinnerItem(String name, ArrayAdapter<String> adapter, List<String> items, int selected) {
        this.name = name;
        this.adapter = adapter;
        this.items = items;
        this.selected = selected;
    }
    public ArrayAdapter<String> getAdapter(){
        return adapter;
    }
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public List<String> getItems() {
        return items;
    }

    public int getSelected() {
        return selected;
    }
}
