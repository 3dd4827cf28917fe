/*
 * Holds one grid cell's icon and name views, looked up once when the holder is created. It also
 * keeps the inflated root in its own public itemView field, which the adapter uses for click
 * listeners and backgrounds.
 */
package com.jaltanex.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanex.R;

public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public ImageView iconView;
    public TextView nameView;

    public SimpleViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.recyclerview_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.recyclerview_item_name);
        this.itemView = itemView;
    }
}
