/*
 * Holds one diagnostic entry: a fixed integer id, a name, value and unit as strings, and enabled
 * and selected flags. Every field except the id has a setter, so a shown entry can be updated in
 * place without building a new object.
 */
package com.jaltanex.core.diagview.model;

/**
 * 诊断项目Model类
 */

public class DiagItem {
    private String name;
    private String value;
    private String unit;
    private int id;//选项ID
    private boolean enabled, selected;

    /**
     * All six values are stored as given; none of the strings is checked for null.
     */
    public DiagItem(int id, String name, String value, String unit, boolean enabled, boolean selected) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.unit = unit;
        this.enabled = enabled;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
