/*
 * Reuses StreamTableAdapter's item list and inflater but binds a simpler row that shows only the
 * item's name and unit, with no checkbox or comparison column.
 */
package com.jaltanex.activity.diagview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.core.diagview.model.DiagItem;

import java.util.List;

public class DiagTableAdapter extends StreamTableAdapter {

	public DiagTableAdapter(Context context, List<DiagItem> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and tagged with a ViewHolder; recycled rows reuse that
		// holder, so only the two texts below change per position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.diag_act_table_item,
					parent, false);
			convertView.setBackgroundColor(Color.WHITE);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.dataStreamName);
			holder.nameView.setTextColor(Color.BLACK);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.dataStreamValue);
			holder.valueView.setTextColor(Color.BLACK);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(items.get(position).getName());
		holder.valueView.setText(items.get(position).getUnit());

		return convertView;
	}

}
