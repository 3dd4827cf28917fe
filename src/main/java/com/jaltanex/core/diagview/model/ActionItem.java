/*
 * Holds one interactive action: a title, an integer type and flags fixed at construction, plus a
 * hint that starts as an empty string and can be changed with setHint.
 */
package com.jaltanex.core.diagview.model;

/**
 * 交互操作项Model类
 */

public class ActionItem  {
    private String title, hint;
    private int type;
    private int flags;

    public ActionItem(String title, int type, int flags) {
        this.title = title;
        this.type = type;
        this.flags = flags;
        hint = "";
    }

    public int getFlags() {
        return flags;
    }

    public int getType() {
        return type;
    }

    /*
     * 设置提示信息
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public String getTitle() {
        return title;
    }
}
