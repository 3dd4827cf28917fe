/*
 * Binds a list of ItemData to RecyclerView cells inflated from a layout id the caller chooses.
 * onCreateViewHolder and onBindViewHolder only delegate to createItemHolder and bindItemHolder,
 * which build and fill a SimpleViewHolder. A click listener, set through the chainable
 * setItemClickListener, is attached only during binding, so it must be set before the cells are
 * bound.
 */
package com.jaltanex.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SimpleRecyclerViewAdapter extends RecyclerView.Adapter {
    private int layoutId;
    private List<ItemData> items;
    private LayoutInflater inflater;
    private Context context;
    private ItemClickListener itemClickListener;

    public SimpleRecyclerViewAdapter(List<ItemData> items, Context context, int layoutId) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SimpleRecyclerViewAdapter setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
        return this;
    }

    public SimpleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(inflater.inflate(layoutId, parent, false));
    }

    public void bindItemHolder(SimpleViewHolder holder, final int position) {
        // A visible value of 0 hides the text and icon and leaves the cell unclickable; any other
        // value shows both.
        if(items.get(position).visible != 0){
            holder.nameView.setText(items.get(position).textResId);
            holder.iconView.setImageResource(items.get(position).iconResId);
            // A recycled holder may have been bound to a hidden item.
            holder.nameView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            if(itemClickListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time, not the holder's current
                        // adapter position.
                        itemClickListener.onItemClick(v,position);
                    }
                });
            }
        }
        else {
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
            // Drops the listener a recycled holder kept from a visible item.
            holder.itemView.setOnClickListener(null);
        }
        // The background is applied in both branches, so hidden cells still show their background.
        holder.itemView.setBackgroundResource(items.get(position).backgroundResId);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((SimpleViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

}
