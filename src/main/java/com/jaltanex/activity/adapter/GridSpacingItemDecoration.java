package com.jaltanex.activity.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spreads spacing across the grid columns so each gap between neighbouring items equals spacing.
 * spanCount must be above zero, because the column is found by taking the position modulo
 * spanCount.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;  // 每行(列)显示几个 Item
    private int spacing;    // 间距(像素)
    private boolean includeEdge;    // 边缘是否留间距

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;  // 计算Item在哪一列(0至spanCount-1)

        if (includeEdge) {  // spacing平均分配
            // 例：spanCount=4, spacing=48;    position=1, column=1
            // 左距: spacing - column * spacing / spanCount = 48 - 1*48/4 = 48 - 12 = 36
            // 右距: (column + 1) * spacing / spanCount = (1+1) * 48 / 4 = 24
            outRect.left = spacing - column * spacing / spanCount;
            // Column c's right offset plus column c+1's left offset always add up to spacing. For
            // example, 24 + (48 - 2*48/4) = 48.
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // 第一行的上距
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // 底距
        } else {    // 边缘不留间距，Item之间间距=spacing
            // 例：spanCount=4, spacing=48;     position=1, column=1
            // 左距: column * spacing / spanCount = 1*48/4 = 12
            // 右距: spacing - (column + 1) * spacing / spanCount = 48 - (1+1) * 48 / 4 = 24
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only gaps between rows get spacing here. The first row's top and the last row's
            // bottom get none.
            if (position >= spanCount) {    // 非第一行的上距
                outRect.top = spacing;
            }
        }
    }
}
