/*
 * Plain holder for one grid cell: string, icon and background resource ids plus a visible flag,
 * all public and set directly or through the constructor.
 */
package com.jaltanex.activity.adapter;

public class ItemData {
    public int textResId;
    public int iconResId;
    public int backgroundResId;
    // 0: 隐藏图标和文字, 非0: 显示
    public int visible = 1;

    public ItemData(){}

    public ItemData(int textResId, int iconResId, int backgroundResId, int visible) {
        this.textResId = textResId;
        this.iconResId = iconResId;
        this.backgroundResId = backgroundResId;
        this.visible = visible;
    }
}
