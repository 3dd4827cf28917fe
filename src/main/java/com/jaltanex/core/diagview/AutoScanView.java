/*
 * Shows an auto-scan screen: car name and VIN, a progress bar with a percentage, a tips line, four
 * action buttons and a list of numbered name/value rows. The diagnostic side drives it through
 * updateItem, setCarInfo, setButtonsState, setAutoScanTips and setTotleProgress. Each of the four
 * buttons reports back to CarDiagFragment.currentFragment with the button's index and the
 * highlighted row. The adapter owns the highlight, which moves to any row that updateItem touches
 * or the user taps. The list reads the same items list the view mutates, so changes show once the
 * adapter is notified.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltanex.core.AppResources;

import java.util.ArrayList;
import java.util.List;

public class AutoScanView extends LinearLayout {
	/**
	 * One row's mutable text; updateItem edits these fields in place.
	 */
	private class AutoScanItem {
		public String name;
		public String value;
	}

	private class AutoScanAdapter extends BaseAdapter {
		/**
		 * Position of the highlighted row. It is -1 when there are no rows, because the
		 * constructor sets it from items.size() - 1 while the list is still empty.
		 */
		private int selectedIndex;
		private int highlightColor;
		private int backgroundColor;

		public int getSelectedIndex() {
			return selectedIndex;
		}

		/**
		 * Notifying the list redraws both the old and the new highlighted rows. updateItem also
		 * relies on this call to display rows it has added or edited.
		 */
		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			this.notifyDataSetChanged();
		}

		private Context context;
		private List<AutoScanItem> items;

		public AutoScanAdapter(Context context, List<AutoScanItem> items) {
			this.context = context;
			this.items = items;
			selectedIndex = items.size() - 1;
			highlightColor = getResources().getColor(AppResources.ColorRes.green);
			backgroundColor = getResources().getColor(AppResources.ColorRes.bg_White);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row view when the list supplies one, and recolours all three cells
		 * every time, since a recycled view may still carry the highlight of the row it showed
		 * before. The index cell is one-based: position 0 shows "1".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AutoScanItemView itemView;
			if (convertView == null) {
				itemView = new AutoScanItemView(context);
			} else {
				itemView = (AutoScanItemView) convertView;
			}
			int backColor = selectedIndex == position ? highlightColor : backgroundColor;
			AutoScanItem item = items.get(position);
			itemView.indexView.setText(String.valueOf(position + 1));
			itemView.indexView.setBackgroundColor(backColor);
			itemView.nameView.setText(item.name);
			itemView.nameView.setBackgroundColor(backColor);
			itemView.valueView.setText(item.value);
			itemView.valueView.setBackgroundColor(backColor);
			return itemView;
		}
	}

	private class AutoScanItemView extends LinearLayout {
		private int padding;
		private int textPadding;
		private TextView indexView;
		private TextView nameView;
		private TextView valueView;

		/**
		 * Builds an 80dp row split by weights 1:7:3 into index, name and value cells. The row's
		 * black background shows through the 1dp side padding and the name cell's 1dp margins,
		 * drawing thin black lines around and between the cells.
		 */
		public AutoScanItemView(Context context) {
			super(context);
			this.setBackgroundColor(Color.BLACK);
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
			textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			this.setPadding(padding, 0, padding, 0);
			this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics())));
			this.setOrientation(HORIZONTAL);
			indexView = new TextView(context);
			indexView.setGravity(Gravity.CENTER);
			indexView.setTextColor(Color.BLACK);
			indexView.setTextSize(25);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			this.addView(indexView, params);
			nameView = new TextView(context);
			nameView.setPadding(textPadding, 0, 0, 0);
			nameView.setGravity(Gravity.CENTER_VERTICAL);
			nameView.setTextColor(Color.BLACK);
			nameView.setTextSize(25);
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 7);
			params.leftMargin = padding;
			params.rightMargin = padding;
			this.addView(nameView, params);
			valueView = new TextView(context);
			valueView.setPadding(textPadding, 0, 0, 0);
			valueView.setGravity(Gravity.CENTER_VERTICAL);
			valueView.setTextColor(Color.BLACK);
			valueView.setTextSize(25);
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3);
			this.addView(valueView, params);
		}
	}

	private AutoScanAdapter adapter;
	private List<AutoScanItem> items;
	private TextView carNameView;
	private TextView vinView;
	private Button eraseButton;
	private Button sureButton;
	private Button stateButton;
	private Button exitButton;
	private TextView progressTextView;
	private ProgressBar progressBar;
	private TextView tipsView;
	private ListView scanList;
	private View stateFlagView;

	public AutoScanView(Context context) {
		super(context);
		inflate(context, AppResources.LayoutRes.autoscan, this);
		carNameView = (TextView) findViewById(AppResources.IdRes.carname);
		vinView = (TextView) findViewById(AppResources.IdRes.carvin);
		progressTextView = (TextView) findViewById(AppResources.IdRes.progress_text);
		progressBar = (ProgressBar) findViewById(AppResources.IdRes.progress_bar);
		tipsView = (TextView) findViewById(AppResources.IdRes.autoscan_tips);
		stateFlagView = findViewById(AppResources.IdRes.state_flag);
		eraseButton = (Button) findViewById(AppResources.IdRes.autoscan_btn_erase);
		eraseButton.setOnClickListener(buttonClickListener);
		sureButton = (Button) findViewById(AppResources.IdRes.autoscan_btn_sure);
		sureButton.setOnClickListener(buttonClickListener);
		stateButton = (Button) findViewById(AppResources.IdRes.autoscan_btn_state);
		stateButton.setOnClickListener(buttonClickListener);
		exitButton = (Button) findViewById(AppResources.IdRes.autoscan_btn_exit);
		exitButton.setOnClickListener(buttonClickListener);
		scanList = (ListView) findViewById(AppResources.IdRes.autoscan_list);
		scanList.setOnItemClickListener(itemClickListener);
		items = new ArrayList<>();
		adapter = new AutoScanAdapter(context, items);
		scanList.setAdapter(adapter);
	}

	// Appends a new row when index equals the current count, otherwise updates an existing one.
	public void updateItem(int index, String name, String value) {
		// Example: with three rows, index 3 appends a fourth row and highlights it, index 1
		// rewrites the second row, and index 5 changes nothing.
		if (index == items.size()) {
			AutoScanItem item = new AutoScanItem();
			item.name = name;
			item.value = value;
			items.add(item);
			adapter.setSelectedIndex(index);
		} else if (index >= 0 && index < items.size()) {
			AutoScanItem item = items.get(index);
			item.name = name;
			item.value = value;
			adapter.setSelectedIndex(index);
		}
		// Scrolls the list to the row that was just appended or updated.
		if (index < items.size()) {
			scanList.setSelection(index);
		}
	}

	public void setCarInfo(String carName, String vin) {
		this.carNameView.setText(carName);
		this.vinView.setText(vin);
	}

	/**
	 * Expects flags in the order erase, sure, state, exit, matching the indices the click listener
	 * reports; an array of any other length leaves every button unchanged. While working, the
	 * state button reads pause, otherwise continue, and the state flag view's enabled state
	 * follows working.
	 */
	public void setButtonsState(boolean[] enabled, boolean working) {
		if (enabled.length == 4) {
			eraseButton.setEnabled(enabled[0]);
			sureButton.setEnabled(enabled[1]);
			stateButton.setEnabled(enabled[2]);
			exitButton.setEnabled(enabled[3]);
			stateButton.setText(getResources().getString(working ? AppResources.StringRes.pause : AppResources.StringRes.text_continue));
			stateFlagView.setEnabled(working);
		}

	}

	public void setAutoScanTips(String text) {
		tipsView.setText(text);
	}

	/**
	 * The same value goes to the bar and to the label, so 40 shows as "40%".
	 */
	public void setTotleProgress(int percent) {
		progressBar.setProgress(percent);
		progressTextView.setText(percent + "%");
	}

	/**
	 * Created by a field initialiser, which runs before the constructor body, so it already exists
	 * when the constructor registers it on the buttons. Button ids are compared at click time.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index;
			int clickId = v.getId();
			if (clickId == eraseButton.getId()) {
				index = 0;
			} else if (clickId == sureButton.getId()) {
				index = 1;
			} else if (clickId == stateButton.getId()) {
				index = 2;
			} else if (clickId == exitButton.getId()) {
				index = 3;
			} else {
				index = -1;
			}
			// The row index passed along is -1 when the list is empty.
			if (index != -1) {
				CarDiagFragment.currentFragment.autoScanButtonClick(index, adapter.getSelectedIndex());
			}

		}
	};
	/**
	 * A tap only moves the highlight; the fragment learns which row was chosen with the next
	 * button press.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.setSelectedIndex(position);
		}
	};
}
