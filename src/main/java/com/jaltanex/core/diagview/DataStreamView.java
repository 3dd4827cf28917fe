/*
 * Shows live diagnostic data-stream items in one of three panes stacked in this FrameLayout: a
 * table list, a two-column chart grid refreshed each second, and a list of saved snapshot files.
 * updateDataItem writes each reading into the shared items list. The list and grid adapters both
 * read that list, and setItemTop reorders it to pin items at the front. Saving runs SaveTask on a
 * worker thread, which sets isComparing and waits until updateDataItem has counted one full cycle
 * of ids before writing the file. loadSavedFile reads a saved file back into each item's value as
 * a comparison column. The bottom buttons of CarDiagFragment.currentFragment are swapped for each
 * pane.
 */
package com.jaltanex.core.diagview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.core.AppResources.IdRes;
import com.jaltanex.core.AppResources.LayoutRes;
import com.jaltanex.core.AppResources.StringRes;
import com.jaltanex.core.diagview.adapter.ChartListAdapter;
import com.jaltanex.core.diagview.adapter.DataStreamAdapter;
import com.jaltanex.core.diagview.adapter.SelectableListAdapter;
import com.jaltanex.core.diagview.model.DiagItem;
import com.jaltanex.core.diagview.report.ReportDialogs.StreamItem;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.utils.UnitConverter;
import com.jaltanex.core.utils.UnitConverter.Measurement;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class DataStreamView extends FrameLayout {

	protected ListView dataListView;
	protected View tableView;
	protected TextView cmpTextView;
	/*grid mode*/
	protected GridView gridView;
	/**
	 * Created by showGridView and cancelled and nulled by showTableMode and onDetachedFromWindow;
	 * null whenever no grid refresh is scheduled.
	 */
	protected Timer refreshTimer;
	/*list mode*/
	protected List<DiagItem> items;
	/**
	 * Backs dataListView over items; gridAdapter is built over the same list, so a reorder or
	 * padding shows in both panes.
	 */
	protected DataStreamAdapter itemAdapter;
	/*加载数据*/
	protected ListView fileListView;
	protected List<String> fileNames;
	protected SelectableListAdapter fileAdapter;
	/**
	 * Created by the save dialog's confirm handler before SaveTask starts; SaveTask dismisses it
	 * without a null check, so that order matters.
	 */
	protected ProgressDialog progressDialog = null;
	protected ChartListAdapter gridAdapter;
	
	/**
	 * 0 when the "sysUnitSave" preference is true (its default), otherwise 1; passed to every
	 * UnitConverter call.
	 */
	protected int unitMode;
	/**fragment buttons*/
	protected final int lineChatButtonId = 12;
	protected final int compareButtonId = 13;
	protected final int saveButtonId = 14;
	/**
	 * The sure, cancel and delete ids repeat the line-chart, compare and save ids (12, 13, 14), so
	 * the file-list buttons take over the same bottom slots.
	 */
	protected final int sureButtonId = 12;
	protected final int cancelButtonId = 13;
	protected final int deleteButtonId = 14;
	
	public DataStreamView(Context context) {
		super(context);
		initViews(context);
	}
	

	/**是否正在采集保存数据*/
	protected boolean isComparing=false;
	/**是否显示"数据参考"*/
	protected boolean isCmpVisible=false;
	/**是否能开始计数：一个循环结束后开始计数*/
	private boolean hasStarted=false;
	/**进度条计数*/
	private int progressCount=0;
	/*循环超时*/
	protected int waitTimeout=30000;

	/**
	 * 更新数据流信息	
	 * @param id 从0开始，对应项目的id为id+1
	 * @param name
	 * @param value
	 */
	public void updateDataItem(int id,String name,String value)
	{
		Gson gson = new Gson();
		Measurement mea =null;
		
		// A value that is not Measurement JSON throws JsonSyntaxException and leaves mea null; the
		// reading is then handled as plain text through strValue.
		try{
			mea = gson.fromJson(value, Measurement.class);
			mea = UnitConverter.convert(mea, unitMode);
		}
		catch (JsonSyntaxException e) {   
		}
		
		String strValue = UnitConverter.convertText(value, unitMode);
		//id超出当前数量时，补齐到id的项目
		if(id>=items.size()){
			if (name==null  &&  value==null) {
				for(int i=items.size();i<=id;i++)
					items.add(new DiagItem(i+1, "", "", "", false,false));
			}else {
				for(int i=items.size();i<=id;i++){// 此处为增加
					if (mea==null) {
						items.add(new DiagItem(i+1, name, "", strValue, false,false));
					}
					else {
						items.add(new DiagItem(i+1, name, "", mea.text, false,true));
					}
				}
			}
			itemAdapter.notifyDataSetChanged();
		}
		
		//更新数据
		if(id>=0 && id<items.size() && name!=null){
			// Looks items up by id and not by index, because setItemTop moves them and index no
			// longer equals id-1.
			for(DiagItem item:items)
				if(id+1 == item.getId()){
					item.setName(name);
					// Unit holds the current reading, and value holds the reference or saved
					// comparison text. When no saved file is shown, a measurement puts its limit
					// range into the value column and switches the header to the reference label.
					if (mea==null) {
						if (strValue != null && !strValue.isEmpty())  item.setUnit(strValue);
					}else {
						if (mea.text != null && !mea.text.isEmpty())  item.setUnit(mea.text);
						if(!isCmpVisible){
							cmpTextView.setText(StringRes.datastream_table_item_ref);
							cmpTextView.setVisibility(View.VISIBLE);
							item.setSelected(true);
							item.setValue(mea.upperLimit +"~"+mea.lowerLimit);
						}
					}
					break;
				}
			//当前仅更新显示项
			//更新数据显示
			//计算当前可视范围为[showFirst,showLast]
			int showFirst = dataListView.getFirstVisiblePosition()-dataListView.getHeaderViewsCount();
			int showLast = showFirst + dataListView.getChildCount();

			int showId = -1;
			//判断如果选中项在当前显示集合里，则更新数据
			for (int i = showFirst; i < showLast; i++) {
				if(i>=0 && i<items.size() && items.get(i).getId()==id+1){	//有效性判断
					// A child offset inside the list view, used with getChildAt. When the header
					// row is visible, showFirst is -1, so item 0 maps to child 1.
					showId = (i - showFirst);				
					break;
				}
			}
			
			int headViewCount = dataListView.getHeaderViewsCount() + dataListView.getFooterViewsCount();
			// Writes straight into the visible row's views so each reading avoids a full
			// notifyDataSetChanged; rows off screen pick up the item data when next bound.
			if (dataListView.getChildCount() > headViewCount && showId != -1) {
				// 取出对应位置，id选中的显示控件
				TextView childValue = (TextView) dataListView.getChildAt(showId)
						.findViewById(IdRes.dataStreamValue);
				TextView childRef = (TextView)dataListView.getChildAt(showId)
						.findViewById(IdRes.dataStreamCmp);
				// 更新控件内容
				if (childValue != null) {
					if (mea==null) {
						if (strValue != null && !strValue.isEmpty())  childValue.setText(strValue);
					}else {
						if (mea.text != null && !mea.text.isEmpty()) {
							// Out-of-range measurements are drawn red and others black, so a
							// recycled row never keeps an old colour.
							childValue.setTextColor(mea.outOfRange ? Color.RED : Color.BLACK);
							childValue.setText(mea.text);
						}
						if(!isCmpVisible && childRef!=null){
							childRef.setVisibility(View.VISIBLE);
							childRef.setText(String.format("%s~%s", mea.upperLimit,mea.lowerLimit));
						}
					}
				}
				//更新数据流名称
				TextView childName = (TextView) dataListView.getChildAt(showId).findViewById(IdRes.dataStreamName);
				if (childName!=null && ("".equals(childName.getText().toString()) || !name.equals(childName.getText().toString())) ) {
					childName.setText(name);
				}
			}
		}
		
		// Counting starts only once id 0 arrives, so a cycle already under way when saving began
		// is not counted. Each later call adds one. When the count has reached the item count, the
		// next call clears isComparing, which releases SaveTask's wait. For example, with 20 items
		// the dialog shows 50% after 10 counted calls.
		if(isComparing){
			if(id==0) hasStarted=true;
			if(progressCount>=items.size()){			
				isComparing=false;
				progressCount=0;
				hasStarted=false;
				if(progressDialog!=null)progressDialog.dismiss();
			}else if(hasStarted){
				progressCount++;
				if(progressDialog!=null)progressDialog.setProgress(progressCount*100/items.size());
			}
		}
		
	}

	//serial number which the item will be set as top
	private int topCount = 0;

	//保存数据
	class SaveTask implements Runnable
	{
		String fileName="";
		public SaveTask(String fileName) {
			// Lowercased here, and showSaveFiles matches against the lowercased node path, so
			// listing depends on this.
			this.fileName=fileName.toLowerCase();
		}
		
		@Override
		public void run()
		{
			FileOutputStream output=null;
			try {
				output= new FileOutputStream(CarDiagFragment.carDbAbsPath+ "/save/"+ this.fileName +".txt");
			} catch (FileNotFoundException e) {
				output= null;
				// The toast is posted because this runs on a worker thread.
				post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getContext(), getResources().getString(StringRes.file_create_error), Toast.LENGTH_LONG).show();						
					}
				});
				
			}
			if(output==null){
				progressDialog.dismiss();
				return;
			}
			// Starts the cycle count in updateDataItem. The header and Count line are built before
			// the wait, so Count reflects the size at that moment.
			isComparing =true;
			StringBuilder builder= new StringBuilder();
			builder.append("#This file is created by program, please don't edit it . \r\n");
			builder.append("#name:").append(this.fileName).append("\r\n");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss",Locale.CHINA);
			String date = sdf.format(new Date());
			builder.append("#data time:").append(date).append("\r\n");
			builder.append("#path:").append(CarDiagFragment.currentFragment.getLastDoingNode()).append("\r\n");
			builder.append("[NAME] \r\n");
			builder.append("\tCount=").append(items.size());
			//等待读取完成	
			try {
				// Polls every 500 ms until updateDataItem clears isComparing, or waitTimeout drops
				// below zero (61 sleeps from 30000). isItemVisible resets waitTimeout to 30000 on
				// every call, so the limit is pushed back while it keeps being called.
				while(isComparing){
					Thread.sleep(500);
					waitTimeout -= 500;
					if (waitTimeout<0) {
						break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waitTimeout = 30000; //重置超时
			progressDialog.dismiss();

			// Names are written after the wait, so entries padded during the cycle are included.
			// Each is written as id-1, the zero-based id that updateDataItem receives, for example
			// "\t0=Speed".
			for(int i = 0;i< items.size();i++){
				//id-1从0开始
				builder.append("\r\n\t").append(items.get(i).getId()-1).append("=").append(items.get(i).getName());
			}
			// The data section is read back by loadSavedFile. Each entry is "id=reading$", for
			// example "SOF$0=12.5$1=3.3$".
			builder.append("\r\n SOF$");
			for(int i = 0;i< items.size();i++){
				builder.append(items.get(i).getId()-1).append("=").append(items.get(i).getUnit()).append("$");
			}
			try {
				output.write(builder.toString().getBytes());
			} catch (final IOException e) {
				e.printStackTrace();
				// This thread has no looper: the toast is shown on the UI thread.
				post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(),e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	
	//初始化总布局及适配器
	protected void initViews(Context context)
	{
		
		// Read on each construction, so a preference change takes effect only for a new view.
		unitMode = (boolean) SharedPrefs.get(context, "sysUnitSave", true) ? 0:1;	// 公制或英制的控制
		/*save file list view*/
		if (fileListView == null) {
			fileNames = new ArrayList<String>();
			fileListView = new ListView(getContext());
			fileListView.setFastScrollEnabled(true); 
			//文件数据
			fileAdapter = new SelectableListAdapter(getContext(), fileNames);
			fileListView.setAdapter(fileAdapter);
			//单选模式
			fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The title changes only while the file pane is on screen.
					if(fileListView.getVisibility()==View.VISIBLE)
						CarDiagFragment.currentFragment.setDiagTitle(fileNames.get(position));
					fileAdapter.setSelectedPosition(position);
					
				}
			});
			addView(fileListView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		fileListView.setVisibility(View.GONE);
		/*table view of datastream*/
		tableView = inflate(getContext(), LayoutRes.diag_stream_table, null);
		addView(tableView);
		dataListView = (ListView) findViewById(IdRes.dataStreamList);
		// Empty header and footer rows; this is why list positions are shifted by the header count
		// when mapped to items.
		dataListView.addHeaderView(new ViewStub(getContext()));
		dataListView.addFooterView(new ViewStub(getContext()));
		cmpTextView = (TextView) findViewById(IdRes.dataStreamCmp);
		cmpTextView.setVisibility(View.GONE);
		items = new ArrayList<DiagItem>();
		itemAdapter = new DataStreamAdapter(getContext(), items);
		dataListView.setAdapter(itemAdapter);
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the list position, which includes the header, into an items index.
				setItemTop(position-((ListView)parent).getHeaderViewsCount());
			}
		});
		
		/*create a folder for saving streams*/
		File saveDir = new File(CarDiagFragment.carDbAbsPath + "/save/");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.line_chat), lineChatButtonId,  lineChatListener);
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.compair), compareButtonId, compareClickListener);
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.save), saveButtonId, 		   saveClickListener);
	}


	protected OnClickListener lineChatListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ends comparison mode before leaving the table. showGridView builds the grid on first
			// use, so gridView may still be null here.
			setCmpVisible(false);
			tableView.setVisibility(View.GONE);
			if (gridView != null) gridView.setVisibility(View.VISIBLE);
			showGridView();
		}
	};
	
	protected View.OnClickListener dataChatListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showTableMode();
		}
	};
	
	/**
	 * Returns to the table pane: stops the grid timer, hides the grid and file list, and restores
	 * the title and the three table buttons.
	 */
	private void showTableMode()
	{
		if (gridView!=null) {
			gridView.setVisibility(View.GONE);
			if (refreshTimer != null) {	// 为表格模式时停止grid刷新定时器
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
		if (fileListView!=null) fileListView.setVisibility(View.GONE);
		if (tableView!=null) tableView.setVisibility(View.VISIBLE);
		CarDiagFragment.currentFragment.setDiagTitle(CarDiagFragment.carDiagTitle);
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.line_chat), lineChatButtonId, lineChatListener);
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.compair),  compareButtonId,  compareClickListener);
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.save), 	  saveButtonId,     saveClickListener);
	}
	
	protected View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showSaveDialog();
		}
	};

	/**输入文件名并保存当前数据流*/
	public void showSaveDialog() {
		CarDiagFragment.currentFragment.messageBox(getResources().getString(StringRes.input_filename), "");
		CarDiagFragment.currentFragment.messageBoxSetEdit("", 3);
		CarDiagFragment.currentFragment.messageBoxAddBtn(getResources().getString(StringRes.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file name is the current node path with "/" turned into "_", then "_" and
				// the typed text; SaveTask lowercases it. For example, node "A/B" and text "x"
				// give "a_b_x.txt".
				String fileName = CarDiagFragment.currentFragment.getLastDoingNode().replaceAll("/", "_");
				// Shown before the thread starts, because SaveTask and updateDataItem dismiss or
				// update it.
				progressDialog= new ProgressDialog(getContext(),ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle(getResources().getString(StringRes.is_saving));
				progressDialog.setProgress(0);
				progressDialog.setCancelable(false);
				progressDialog.show();
				new Thread(new SaveTask(fileName+"_"+CarDiagFragment.currentFragment.messageBoxGetEditText().trim())).start();
				CarDiagFragment.currentFragment.messageBoxDismiss();
			}
		});
		CarDiagFragment.currentFragment.messageBoxAddBtn(getResources().getString(StringRes.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarDiagFragment.currentFragment.messageBoxDismiss();
			}
		});
	}

	/**保存的数据显示*/
	public void loadSavedFile(String fileName) {

		// Stays empty if reading fails, so parsing below is skipped, but the view still switches
		// to comparison mode.
		String fileData="";
		FileInputStream fis = null;
		try {
			File file = new File(CarDiagFragment.carDbAbsPath+"/save/"+fileName);
			fis = new FileInputStream(file);
			// available() is taken as the whole file length, and the file is read in a single read
			// call.
			int length = fis.available();
			byte [] buffer = new byte[length];
			fis.read(buffer);
			fileData = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			Log.e("test", e.toString());
		} finally {
			if (fis != null) try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// -1 when the marker is missing, which makes index+4 equal 3.
		int index =fileData.indexOf("SOF$");
		//检测所选的文件是否为当前路径下预存的文件
		if (!fileData.equals("") && fileData.contains("#path:"+CarDiagFragment.currentFragment.getLastDoingNode()) && (index+4 < fileData.length())) {
	 		// Takes the text between "SOF$" and the last "$" and splits it on "$". For example,
	 		// "SOF$0=12$1=3$" gives ["0=12", "1=3"].
	 		String tmpData = fileData.substring(index+4,fileData.lastIndexOf("$"));
			String lines []= tmpData.split("\\$");	//第一个参数是类似正则表达式，这里所以要加转义
			
			// Only the first items.size() entries are read. Each is matched to the item whose id
			// is its number plus one. An entry whose number fails to parse keeps idTmp at -1 and
			// is skipped.
			for (int i = 0;i<items.size();i++) {
				if (i<lines.length){
					String splitValue[] = null;
					int idTmp=-1;
					try {
						splitValue = lines[i].split("\\=");		//同上一条注释
						idTmp = Integer.valueOf(splitValue[0]);
					} catch (Exception e) {
					}
					if (splitValue!=null && splitValue.length>1 && idTmp>=0 && idTmp<items.size()) {//判断id有效性
						for(DiagItem item:items){
							if (idTmp+1==item.getId()) {
								item.setValue(UnitConverter.convertText(splitValue[1], unitMode));
								break;
							}
						}
					}
				}
			}
		}
		
		
		//直接显示比较列表
		setCmpVisible(true);	// 显示比较列表
		// Shows the table first, then replaces the compare button with stop, because showTableMode
		// resets the buttons.
		showTableMode();
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.compair_stop), compareButtonId, stopClickListener);		

	}
	public void showSaveFiles(){
		// Files with an extension other than .txt are hidden, and names without a dot pass that
		// check. A name must also contain the lowercased node path with "/" turned into "_".
		String svaeFileNames[] = new File(CarDiagFragment.carDbAbsPath+ "/save/").list(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.lastIndexOf('.') > 0) {
					String string = filename.substring(filename.lastIndexOf('.'));
					// 有后缀且不是(.txt)的文件不显示
					if (!string.equals(".txt")) {
						return false;
					}
				}
				return filename.contains(CarDiagFragment.currentFragment.getLastDoingNode().replaceAll("/", "_").toLowerCase());
			}
		});
		// list returns null when the folder cannot be read; the previous names are then kept.
		if (svaeFileNames != null) {
			Arrays.sort(svaeFileNames);
			fileNames.clear();
			Collections.addAll(fileNames, svaeFileNames);
		}
		CarDiagFragment.currentFragment.setDiagTitle(getResources().getString(StringRes.selet_file));
		if(tableView!=null)tableView.setVisibility(View.GONE);
		if(fileListView!=null){
			fileListView.setVisibility(View.VISIBLE);
			fileAdapter.notifyDataSetChanged();
		}
		// Clears all slots, then fills them with confirm, cancel and delete; cancel reuses
		// dataChatListener to return to the table.
		resetButtons();
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.sure),   sureButtonId,   sureClickListener);
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.cancel), cancelButtonId, dataChatListener);
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.delete), deleteButtonId, deleteClickListener);		
	}
	

	protected View.OnClickListener compareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showSaveFiles();
		}
	};
	
	/**确定导入参考数据流*/
	View.OnClickListener sureClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Acts only when a row is checked and its position is still inside fileNames.
			if(fileNames != null && fileListView.getCheckedItemPosition()>=0 && fileListView.getCheckedItemPosition()<fileNames.size())
				loadSavedFile(fileNames.get(fileListView.getCheckedItemPosition()));
			
		}
	};
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(fileNames != null && fileListView.getCheckedItemPosition()>=0 && fileListView.getCheckedItemPosition()<fileNames.size()){
				// Deletes the file on disk first, then drops its name and refreshes the list.
				deleteFile(fileNames.get(fileListView.getCheckedItemPosition()));
				fileNames.remove(fileListView.getCheckedItemPosition());
				fileAdapter.notifyDataSetChanged();
			}
		}
	};
	
	View.OnClickListener stopClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clears comparison mode and puts the compare button back in its slot.
			setCmpVisible(false);	//不显示比较列表
			CarDiagFragment.currentFragment.setUnderButton(getContext().getString(StringRes.compair), compareButtonId, compareClickListener);
		}
	};
	
	/**
	 * 返回该位置的数据是否需要刷新
	 * @param position
	 * @return
	 */
	public boolean isItemVisible(int position){
		// Also resets the timeout that SaveTask polls. Returns true while comparing, for ids past
		// the list so they can be padded, while the file list shows, for ids in the table's
		// visible range, or whenever the grid shows.
		waitTimeout = 30000;//重置循环多次的判断变量，超时结束循环
		if (isComparing || position>=items.size()) {
			return true;
		}
		if (fileListView!=null && fileListView.getVisibility()==View.VISIBLE) {
			return true;
		}
		if (tableView.getVisibility()==View.VISIBLE) {
			int first = dataListView.getFirstVisiblePosition() - dataListView.getHeaderViewsCount();
			int last = first + dataListView.getChildCount();
			for(int i = 0;i< items.size();i++){
				// last is one past the final child, and the inclusive check lets one extra row
				// count as visible.
				if (items.get(i).getId()==position+1 && i>=first && i<=last){
					return true;
				}
			}
		}
		
		return gridView!=null && gridView.getVisibility()==View.VISIBLE;
	}

	public void deleteFile(String fileName){
		File file= new File(CarDiagFragment.carDbAbsPath + "/save/"+fileName);
		// The boolean result of delete is ignored.
		file.delete();
	}
	
	/**
	 * Refreshes the grid each second on the UI thread. This needs the view context to be an
	 * Activity. showTableMode cancels the timer, and so does leaving the screen.
	 */
	protected void showGridView(){
		//初始化后，数据设置、界面显示完毕，所以开始刷新数据
		if (gridAdapter!=null)
			gridAdapter.notifyDataSetChanged();
		refreshTimer = new Timer();
		TimerTask refreshTask = new TimerTask() {
			@Override
			public void run() {
				((Activity)(getContext())).runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                    	gridAdapter.notifyDataSetChanged();
                    }
				});
			}
		};
		// First run after 1 s, then every second. gridAdapter is created further down in this same
		// call, before the first run.
		refreshTimer .schedule(refreshTask, 1000, 1000);
		// Built once and kept, sharing items with the table list; clicks pin or unpin directly
		// since the grid has no header.
		if (gridView==null) {
			float dp = getResources().getDisplayMetrics().density ;
			gridView = new GridView(getContext());
			gridView.setNumColumns(2);
			gridView.setHorizontalSpacing((int) (1*dp));
			gridView.setVerticalSpacing((int) (1*dp));
			addView(gridView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			gridAdapter = new ChartListAdapter(getContext(), items);
			gridView.setAdapter(gridAdapter);
			gridView.setFastScrollEnabled(true);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					setItemTop(position);
				}
			});
		}
		// After clearing, only the line-chart slot gets a button, which switches back to the
		// table.
		resetButtons();
		//重新设置按钮
		CarDiagFragment.currentFragment.setUnderButton(getResources().getString(StringRes.data_chat),  lineChatButtonId,  dataChatListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/** reset the fragment buttons */
	protected void resetButtons()
	{
		// deleteButtonId equals saveButtonId, so the delete button is cleared here as well.
		CarDiagFragment.currentFragment.setUnderButton(null, lineChatButtonId, null);
		CarDiagFragment.currentFragment.setUnderButton(null, compareButtonId, null);
		CarDiagFragment.currentFragment.setUnderButton(null, saveButtonId, null);
		CarDiagFragment.currentFragment.setUnderButton(null, sureButtonId, null);
		CarDiagFragment.currentFragment.setUnderButton(null, cancelButtonId, null);
	}
	
	/**用于生成报告*/
	public List<StreamItem> getDataForReport()
	{
		// The report takes each item's unit field, which holds its latest reading, as the value.
		List<StreamItem> list = new ArrayList<>();
		
		for(DiagItem item:items){
			StreamItem streamItem = new StreamItem();
			streamItem.name = item.getName();
			streamItem.value = item.getUnit();
			list.add(streamItem);
		}
		
		return list;
	}

	protected void setCmpVisible(boolean isCmp)
	{
		this.isCmpVisible = isCmp;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setSelected(isCmp);
		}
		// The header shows the value label; it is visible only while comparison mode is on.
		cmpTextView.setText(StringRes.datastream_table_item_value);
		cmpTextView.setVisibility(isCmp ? View.VISIBLE : View.GONE);
		itemAdapter.notifyDataSetChanged();
	}
	
	protected void setItemTop(int position)
	{
		// Toggles pinning; an enabled item is a pinned one. Pinning moves the item to index
		// topCount. Unpinning searches from topCount for the first item with a larger id and
		// inserts before it (i-1, because removing the pinned item shifts later items left), or
		// moves the item to the end if none is larger. For example, pinned [5,2] with [1,3,4,6]:
		// unpinning 2 gives [5,1,2,3,4,6] and topCount 1.
		DiagItem item = items.get(position);
		if(item.isEnabled()){
			item.setEnabled(false);
			int i;
			for(i = topCount; i< items.size(); i++)
				if(items.get(i).getId() > item.getId()){
					items.remove(position);
					items.add(i-1, item);
					break;
				}
			if(i==items.size()){
				items.remove(item);
				items.add(item);
			}
			topCount--;
		}else{
			item.setEnabled(true);
			items.remove(position);
			items.add(topCount, item);
			topCount++;
		}
		// Both adapters read the same list, so both are refreshed after a move.
		if(itemAdapter != null) itemAdapter.notifyDataSetChanged();
		if(gridAdapter != null)	gridAdapter.notifyDataSetChanged();
	}
}
