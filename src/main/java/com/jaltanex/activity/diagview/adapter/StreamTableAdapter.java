/*
 * Adapts a list of DiagItem to list rows that show a checkbox, a name, an optional comparison
 * value and a unit. getView inflates each row once and caches its views in a ViewHolder set as the
 * row tag. It rebinds every field on each call, because rows are recycled across positions.
 */
package com.jaltanex.activity.diagview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.core.diagview.model.DiagItem;

import java.util.List;

public class StreamTableAdapter extends BaseAdapter {
	protected List<DiagItem> items;
	protected LayoutInflater inflater;

	public StreamTableAdapter(Context context, List<DiagItem> items) {
		this.items = items;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no positions.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.diag_stream_table_item,
					parent, false);

			convertView.setBackgroundColor(Color.WHITE);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.dataStreamName);
			holder.nameView.setTextColor(Color.BLACK);
			holder.cmpView = (TextView) convertView
					.findViewById(R.id.dataStreamCmp);
			holder.cmpView.setTextColor(Color.BLACK);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.dataStreamValue);
			holder.valueView.setTextColor(Color.BLACK);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(items.get(position).getName());
		holder.cmpView.setText(items.get(position).getValue());
		// The comparison column takes space only when the item is selected; GONE removes it from
		// the layout.
		holder.cmpView.setVisibility(items.get(position).isSelected() ?
				View.VISIBLE : View.GONE);
		holder.valueView.setText(items.get(position).getUnit());
		// Both branches set the state, so a recycled row never keeps the previous item's check.
		if(items.get(position).isEnabled()){
			holder.checkBox.setChecked(true);
		}
		else{
			holder.checkBox.setChecked(false);
		}

		return convertView;
	}

	/**
	 * DiagTableAdapter fills only nameView and valueView and leaves the other two fields null.
	 */
	class ViewHolder {

		public CheckBox checkBox;

		public TextView nameView;
		public TextView cmpView;
		public TextView valueView;
	}

}
