/*
 * Pairs a fixed name with a selection flag that starts false and changes only through setSelected.
 */
package com.jaltanex.core.diagview.model;

public class SelectableItem {
    private boolean selected = false;
    private String name;

    public SelectableItem(String name){
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }
}
