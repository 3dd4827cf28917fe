/*
 * Lets the user type or pick a VIN. It shows an edit box, an info line, a list of candidate VINs
 * added through addVin whose visibility can be toggled, and read, ok and esc buttons. Tapping a
 * list entry copies it into the edit box, and the show_vin_item image shows or hides the list.
 * Each button forwards a command code to CarDiagFragment.currentFragment, which can then read the
 * entry through getVinText.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltanex.core.AppResources;

import java.util.ArrayList;
import java.util.List;

public class VinView extends LinearLayout implements View.OnClickListener {
	ImageView showItemsButton;
	TextView vinInfoView;
	EditText vinEditText;
	ListView vinList;
	List<String> vinItems;
	ArrayAdapter<String> vinAdapter;
	Button readButton;
	Button okButton;
	Button escButton;

	public VinView(Context context) {
		super(context);
		inflate(context, AppResources.LayoutRes.acquire_vin, this);
		vinInfoView = (TextView) findViewById(AppResources.IdRes.vin_info);
		vinEditText = (EditText) findViewById(AppResources.IdRes.vin_edittext);
		vinList = (ListView) findViewById(AppResources.IdRes.vin_list);
		vinItems = new ArrayList<>();
		vinAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, vinItems);
		vinList.setAdapter(vinAdapter);
		vinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vinEditText.setText(vinItems.get(position));
			}
		});
		showItemsButton = (ImageView) findViewById(AppResources.IdRes.show_vin_item);
		showItemsButton.setOnClickListener(this);
		readButton = (Button) findViewById(AppResources.IdRes.read_button);
		okButton = (Button) findViewById(AppResources.IdRes.ok_button);
		escButton = (Button) findViewById(AppResources.IdRes.esc_button);
		readButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		escButton.setOnClickListener(this);
	}

	/**
	 * Null is ignored and duplicates are kept; notifying the adapter makes the new entry appear.
	 */
	public void addVin(String vin) {
		if (vin != null) {
			vinItems.add(vin);
			vinAdapter.notifyDataSetChanged();
		}
	}

	public String getVinText() {
		// Leading and trailing whitespace is trimmed, so an entry made only of spaces comes back
		// empty.
		return vinEditText.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Command codes are read 0, ok 1 and esc 3. Clicks are matched against the layout's
		// resource ids, so a click from any other view using this listener sends nothing.
		int cmd = -1;
		int clikId = v.getId();
		if (clikId == AppResources.IdRes.read_button) {
			cmd = 0;
		} else if (clikId == AppResources.IdRes.ok_button) {
			cmd = 1;
		} else if (clikId == AppResources.IdRes.esc_button) {
			cmd = 3;
		} else if (clikId == AppResources.IdRes.show_vin_item) {
			// The toggle handles the click itself and returns without notifying the fragment.
			vinList.setVisibility(vinList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		if (cmd != -1) {
			CarDiagFragment.currentFragment.vinOnButtonClick(cmd);
		}
	}

	/**
	 * A null argument leaves the current text in place; setVinText treats null the same way.
	 */
	public void setVinInfo(String vinInfo) {
		if (vinInfo != null) {
			vinInfoView.setText(vinInfo);
		}
	}

	public void setVinText(String text) {
		if (text != null) {
			vinEditText.setText(text);
		}
	}
}
