/*
 * Shows a titled table of editable text cells above a six-column grid of action buttons. The table
 * sits in a vertical scroll inside a horizontal scroll, which takes the height left over by the
 * title and the grid. fillTable builds the rows, and getCellText and setCellText then address
 * cells by row and column. The grid shows buttonLabels through TableActButtonAdapter, and
 * setButtonLabel and updateButtonLabel change those labels.
 */
package com.jaltanex.core.diagview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.diagview.adapter.TableActButtonAdapter;

import java.util.ArrayList;
import java.util.List;

public class ResultTableView extends LinearLayout{
	private TableLayout table;
	/**
	 * Holds rows in the order fillTable added them; the row indices used by getCellText and
	 * setCellText count into this list.
	 */
	private ArrayList<TableRow> rows;
	private Context context;
	private TextView titleView;


	private GridView grid;
	private List<String> buttonLabels;
	private TableActButtonAdapter gridAdapter;



	public ResultTableView(Context context) {
		super(context);
		this.context = context;
		titleView = new TextView(this.context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(25);
		titleView.setPadding(20, 10, 20, 10);
		setOrientation(VERTICAL);
		addView(titleView);

		rows = new ArrayList<TableRow>();
		table = new TableLayout(this.context);
		table.setPadding(1, 1, 1, 1);

		ScrollView scroll = new ScrollView(this.context);
		scroll.addView(table);
		HorizontalScrollView hScroll = new HorizontalScrollView(this.context);
		hScroll.addView(scroll);
		// A height of 0 with weight 1 gives the scroll area all the height left after the title
		// and the grid.
		addView(hScroll,new LayoutParams(LayoutParams.MATCH_PARENT,0, 1));


		grid = new GridView(this.context);
		buttonLabels = new ArrayList<String>();
		gridAdapter = new TableActButtonAdapter(this.context, buttonLabels);
		grid.setAdapter(gridAdapter);
		grid.setPadding(20, 10, 10, 10);
		grid.setNumColumns(6);
		addView(grid);
		
	}

	/**
	 * Returns the trimmed text; row must be below the number of rows built so far.
	 */
	public String getCellText(int row, int column) {
		return ((TextView) this.rows.get(row).getChildAt(column)).getText().toString().trim();
	}

	/**
	 * Adds rowCount rows of columnCount cells without clearing earlier ones, so a second call
	 * appends below and row indices keep counting. mode picks the read-only gray header cells: 1
	 * is the first row and column, 2 the first row, 3 the first column. Mode 4 makes every cell
	 * read-only but white, and any other value leaves all cells editable.
	 */
	public void fillTable(int rowCount, int columnCount, int mode, String title) {
		titleView.setText(title);
		for (int i = 0; i < rowCount; ++i) {
			TableRow row = new TableRow(this.context);
			for (int j = 0; j < columnCount; ++j) {
				TextView cell = new TextView(this.context);
				cell.setText("");
				cell.setBackgroundColor(Color.WHITE);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(25);
				cell.setTextColor(Color.BLACK);
				cell.setPadding(10, 10, 10, 10);

				// A tap opens an input dialog. The positive button puts the trimmed input in the
				// cell, and cancel leaves the cell unchanged.
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						final TextView cellView = (TextView)view;
						final EditText input = new EditText(context);
						AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
						builder.setTitle(getResources().getString(AppResources.StringRes.input_content));
						builder.setView(input);
						builder.setPositiveButton(getResources().getString(AppResources.StringRes.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String text = input.getText().toString().trim();
								cellView.setText(text);
							}
						});
						builder.setNegativeButton(getResources().getString(AppResources.StringRes.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						builder.create().show();
					}
				});

				// setClickable(false) has to come after setOnClickListener, which makes the view
				// clickable again. With mode 1 and 3 by 3 cells, five header cells turn gray and
				// four stay editable.
				if ((mode == 1) && ((i == 0) || (j == 0))) {
					cell.setBackgroundColor(Color.LTGRAY);
					cell.setClickable(false);
				} else if ((mode == 2) && (i == 0)){
					cell.setBackgroundColor(Color.LTGRAY);
					cell.setClickable(false);
				} else if ((mode == 3) && (j == 0)){
					cell.setBackgroundColor(Color.LTGRAY);
					cell.setClickable(false);
				} else if (mode == 4){
					cell.setClickable(false);
				}
				TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.setMargins(1, 1, 1, 1);
				row.addView(cell, params);
			}
			this.rows.add(row);
			table.addView(row);
		}
	}

	public void setCellText(int row, int column, String text) {
		((TextView) this.rows.get(row).getChildAt(column)).setText(text);
	}

	/**
	 * A null label is ignored. An id inside the list replaces that label, and any other id
	 * appends: with two labels, id 5 adds the label at index 2.
	 */
	public void setButtonLabel(int id, String label){
		if(label!=null){
			if(id<this.buttonLabels.size()&&id>=0){
				this.buttonLabels.set(id, label);
			}else{
				this.buttonLabels.add(label);
			}

			this.gridAdapter.notifyDataSetChanged();
		}
	}

	public void updateButtonLabel(int index,String label){
		if(index<0||index>=this.buttonLabels.size())
			return;
		this.buttonLabels.set(index, label);
		// The grid holds views only for visible items, so the child index is the item index minus
		// the first visible position: item 8 with 6 first visible is child 2. The catch covers an
		// item with no child view on screen.
		int start=grid.getFirstVisiblePosition();
		try{
			Button btn=(Button)grid.getChildAt(index-start);
			btn.setText(label);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
