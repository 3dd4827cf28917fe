/*
 * Shows a report's header fields in text boxes and switches them between read-only and editing
 * with one button. setHeadInfo fills the boxes from a ReportHeadInfo and keeps that object, and
 * getHeadInfo copies the boxes back into it. Pressing the button while editing copies the text,
 * saves the object to its file and refreshes an optional list adapter before the form returns to
 * read-only. Tapping the view outside the boxes hides the soft keyboard.
 */
package com.jaltanex.core.diagview.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.utils.ViewUtils;

public class ReportHeadView extends FrameLayout {
	private EditText titleEdit, carNameEdit, carSubNameEdit, carYearEdit, carNumberEdit;
	private EditText carEngineEdit, carVinEdit, carOwnerEdit, carTelEdit,contentEdit;
	private Button enableButton;
	
	/**
	 * Shared with the caller, not copied; null until setHeadInfo is called.
	 */
	private ReportHeadInfo headInfo;
	/**
	 * Optional; after each save it is told its data changed, so any list built on it can redraw.
	 */
	private BaseAdapter reportListAdapter;
	
	/**
	 * Tracks the enabled state of the boxes and decides both the button label and whether a press
	 * saves.
	 */
	private boolean editable;
	
	public ReportHeadView(Context context) {
		this(context, null);
	}

	public ReportHeadView(final Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReportHeadView(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Must come before the findViewById calls below, which look up children of the inflated
		// layout.
		inflate(context, AppResources.LayoutRes.report_head, this);

		// Clicks on this container, not on the boxes themselves, dismiss the keyboard so the user
		// can leave a field.
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.hideSoftInput(context, v);
			}
		});
		
		titleEdit = (EditText) findViewById(AppResources.IdRes.report_title);
		carNameEdit = (EditText) findViewById(AppResources.IdRes.report_car_name);
		carSubNameEdit = (EditText) findViewById(AppResources.IdRes.report_car_subname);
		carYearEdit = (EditText) findViewById(AppResources.IdRes.report_car_year);
		carNumberEdit = (EditText) findViewById(AppResources.IdRes.report_car_number);
		carEngineEdit = (EditText) findViewById(AppResources.IdRes.report_car_engine);
		carVinEdit = (EditText) findViewById(AppResources.IdRes.report_car_vin);
		carOwnerEdit = (EditText) findViewById(AppResources.IdRes.report_car_owner);
		carTelEdit = (EditText) findViewById(AppResources.IdRes.report_car_tel);
		contentEdit = (EditText) findViewById(AppResources.IdRes.report_content);
		enableButton = (Button) findViewById(AppResources.IdRes.btn_report_head_enable);
		enableButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// leaving edit mode stores the entered values
				if (editable && headInfo != null) {
					// This must run before setEditEnable below, because the check relies on
					// editable still being true. getHeadInfo copies the current text into headInfo,
					// then save writes it to disk.
					getHeadInfo().save();
					if(reportListAdapter != null) {
						reportListAdapter.notifyDataSetChanged();
					}
				}
				setEditEnable(!editable);
			}
		});
		
		// In the layout editor the boxes keep their inflated state; at runtime the view starts
		// read-only with the button showing the edit label.
		if (!isInEditMode())
			setEditEnable(false);
	}
	
	public String getCarContent() {
		return contentEdit.getText().toString();
	}

	public String getCarEngine() {
		return carEngineEdit.getText().toString();
	}
	
	public String getCarName() {
		return carNameEdit.getText().toString();
	}
	
	public String getCarNumber() {
		return carNumberEdit.getText().toString();
	}

	public String getCarOwner() {
		return carOwnerEdit.getText().toString();
	}

	public String getCarSubName() {
		return carSubNameEdit.getText().toString();
	}

	public String getCarTel() {
		return carTelEdit.getText().toString();
	}
	public String getCarTitle() {
		return titleEdit.getText().toString();
	}
	
	public String getCarVin() {
		return carVinEdit.getText().toString();
	}
	
	public String getCarYear() {
		return carYearEdit.getText().toString();
	}
	
	/**
	 * Returns null until setHeadInfo has supplied an object. Otherwise it overwrites that same object
	 * with the current text and returns it; it does not save.
	 */
	public ReportHeadInfo getHeadInfo() {
		if (headInfo == null)
			return null;
		headInfo.title = getCarTitle();
		headInfo.carName = getCarName();
		headInfo.carSubName = getCarSubName();
		headInfo.year = getCarYear();
		headInfo.number = getCarNumber();
		headInfo.engine = getCarEngine();
		headInfo.vin = getCarVin();
		headInfo.owner = getCarOwner();
		headInfo.tel = getCarTel();
		headInfo.content = getCarContent();
		return headInfo;
	}
	
	public boolean getEditable() {
		return editable;
	}
	
	public void setBtnVisible(int visibility) {
		enableButton.setVisibility(visibility);
	}
	
	/**
	 * Each setter only changes the box text; headInfo keeps its old value until getHeadInfo copies
	 * the text back.
	 */
	public void setCarContent(String Content) {
		contentEdit.setText(Content);
	}

	public void setCarEngine(String carEngine) {
		carEngineEdit.setText(carEngine);
	}
	
	public void setCarName(String carName) {
		carNameEdit.setText(carName);
	}
	
	public void setCarOwner(String carOwner) {
		carOwnerEdit.setText(carOwner);
	}
	
	public void setCarSubName(String carSubName) {
		carSubNameEdit.setText(carSubName);
	}

	public void setCarTel(String carTel) {
		carTelEdit.setText(carTel);
	}
	
	public void setCarTitle(String carTitle) {
		titleEdit.setText(carTitle);
	}
	
	
	public void setCarVin(String carVin) {
		carVinEdit.setText(carVin);
	}
	
	public void setCarYear(String carYear) {
		carYearEdit.setText(carYear);
	}
	
	/**
	 * Keeps a reference rather than a copy, so later getHeadInfo and save calls write into this
	 * object. The button saves nothing until this has been called.
	 */
	public void setHeadInfo(ReportHeadInfo info) {
		headInfo = info;
		// Each value goes through its matching setter; the number field uses setNumber, which has
		// no Car prefix.
		setCarTitle(info.title);
		setCarName(info.carName);
		setCarSubName(info.carSubName);
		setCarYear(info.year);
		setNumber(info.number);
		setCarEngine(info.engine);
		setCarVin(info.vin);
		setCarOwner(info.owner);
		setCarTel(info.tel);
		setCarContent(info.content);
	}
	
	/**
	 * All ten boxes change together, while the button stays clickable in both states so the user
	 * can always toggle back.
	 */
	public void setEditEnable(boolean enable) {
		titleEdit.setEnabled(enable);
		carNameEdit.setEnabled(enable);
		carSubNameEdit.setEnabled(enable);
		carYearEdit.setEnabled(enable);
		carNumberEdit.setEnabled(enable);
		carEngineEdit.setEnabled(enable);
		carVinEdit.setEnabled(enable);
		carOwnerEdit.setEnabled(enable);
		carTelEdit.setEnabled(enable);
		contentEdit.setEnabled(enable);
		editable = enable;
		// While editing, the button shows the finish label; while read-only, it shows the edit
		// label.
		final int stringId = editable ? AppResources.StringRes.finish : AppResources.StringRes.edit;
		enableButton.setText(getResources().getString(stringId));
	}
	
	public void setNumber(String number) {
		carNumberEdit.setText(number);
	}
	
	/**
	 * Can be set at any time, because the adapter is only read when the button ends editing.
	 */
	public void setReportListAdapter(BaseAdapter reportListAdapter) {
		this.reportListAdapter = reportListAdapter;
	}
}
