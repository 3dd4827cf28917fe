/*
 * Shows live diagnostic data as a table of rows, one per stream index, and switches the same rows
 * into a three-series chart, a saved-file picker or a comparison against a saved snapshot.
 * updateDataItem fills and refreshes the rows; isItemVisible tells the caller which indexes to
 * poll. setItemTop and setAllTop keep selected rows at the top of the list, and the chart plots
 * those leading rows. Saving works as a handshake: FileSaveTask sets saving and waits on a
 * background thread while updateDataItem counts one full pass of updates, then writes a text file
 * that loadSavedFile parses back into the comparison column.
 */
package com.jaltanex.activity.diagview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.R;
import com.jaltanex.activity.diagview.adapter.StreamTableAdapter;
import com.jaltanex.core.diagview.DataStreamView;
import com.jaltanex.core.diagview.adapter.SelectableListAdapter;
import com.jaltanex.core.diagview.model.DiagItem;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.utils.UnitConverter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.xutils.common.util.IOUtil;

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
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DataStreamTableView extends DataStreamView {
    /**
     * Table rows, shared with the adapter and the chart timer; rows are matched by id (stream
     * index + 1), never by position, because selection reorders them.
     */
    private List<DiagItem> streamItems;
    private ListView streamListView;
    private View listContainer;
    private TextView cmpHeaderText;
    private StreamTableAdapter streamAdapter;

    private LinearLayout chartLayout;
    private StreamChartView chartView;

    /**
     * File picker list; it is created once and reused across initViews calls, and fileNames2 is
     * its backing list.
     */
    private ListView fileListView2;
    private List<String> fileNames2;
    private SelectableListAdapter fileListAdapter;

    //生成一个文件所需的进度对话框
    ProgressDialog progressDialog2;
    /**
     * Chart refresh timer; it exists only while the chart is shown, and closeChart cancels and
     * clears it.
     */
    Timer refreshTimer2;

    /**
     * saving is set by FileSaveTask and cleared by updateDataItem after a full pass; collecting
     * stays false until index 0 arrives, so a pass always starts from the first index.
     */
    private boolean saving = false, collecting = false;
    /**
     * savedCount counts updates in the current save pass; saveWaitMs is the remaining wait budget
     * for FileSaveTask, refilled by every isItemVisible call.
     */
    private int savedCount = 0, saveWaitMs = 3000;

    /**
     * Number of enabled rows, which always occupy positions 0..selectedCount-1 of streamItems.
     */
    private int selectedCount = 0;
    private LinearLayout selectBar;
    private Button selectButton;

    public DataStreamTableView(Context context) {
        super(context);
    }

    /**
     * Takes a value that is either Measurement JSON or plain text, grows the row list if needed,
     * updates the matching row's model, patches its on-screen row directly, and advances the save
     * pass counter.
     */
    @Override
    public void updateDataItem(int groupIndex, String name, String value) {
        Gson gson = new Gson();
        UnitConverter.Measurement measurement = null;
        // Plain text values fail JSON parsing; measurement then stays null and the plain desc text
        // is used instead.
        try {
            measurement = gson.fromJson(value, UnitConverter.Measurement.class);
            measurement = UnitConverter.convert(measurement, unitMode);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        String desc = UnitConverter.convertText(value, unitMode);

        // Pads up to and including groupIndex, e.g. with 2 rows and groupIndex 4 it adds ids 3, 4
        // and 5, all with the same name and text; only id 5 is then updated below.
        if (groupIndex >= streamItems.size()) {
            // groupIndex超出已有数据条目时，补齐streamItems
            if (name == null && value == null) {
                for (int i = streamItems.size(); i <= groupIndex; i++) {
                    streamItems.add(new DiagItem(i + 1, "", "", "", false, false));
                }
            } else {
                for (int i = streamItems.size(); i <= groupIndex; i++) {
                    if (measurement == null) {
                        streamItems.add(new DiagItem(i + 1, name, "", desc, false, false));
                    } else {
                        streamItems.add(new DiagItem(i + 1, name, "", measurement.text, false, true));
                    }
                }
            }
            streamAdapter.notifyDataSetChanged();
        }

        if (groupIndex >= 0 && groupIndex < streamItems.size() && name != null) {
            // 更新对应数据项信息
            for (DiagItem item : streamItems) {
                // Row ids are groupIndex + 1, so the row is found by id wherever selection has
                // moved it.
                if (groupIndex + 1 == item.getId()) {
                    item.setName(name);
                    if (measurement == null) {
                        if (desc != null && !desc.isEmpty()) {
                            item.setUnit(desc);
                        }
                    } else {
                        if (measurement.text != null && !measurement.text.isEmpty()) {
                            item.setUnit(measurement.text);
                        }
                        // With comparison hidden, a measurement fills the comparison column with
                        // its "upper~lower" limits instead of saved values.
                        if (!isCmpVisible) {
                            cmpHeaderText.setText(R.string.datastream_table_item_ref);
                            cmpHeaderText.setVisibility(View.VISIBLE);
                            item.setSelected(true);
                            item.setValue(measurement.upperLimit + "~" + measurement.lowerLimit);
                        }
                    }
                    break;
                }
            }

            // 更新表格可见区域内ListView中对应的View
            final int pos = streamListView.getFirstVisiblePosition() - streamListView.getHeaderViewsCount();
            int i = pos;
            int k = -1;
            // Scans only adapter positions currently on screen; k becomes the child offset of the
            // matching row, or stays -1 if it is scrolled out and will be drawn by the adapter
            // later.
            final int last = pos + streamListView.getChildCount();
            while (i < last) {
                if (i >= 0 && i < streamItems.size()) {
                    if (streamItems.get(i).getId() == groupIndex + 1) {
                        k = i - pos;
                        break;
                    }
                }
                i++;
            }
            final int footerViewCount = streamListView.getHeaderViewsCount()
                    + streamListView.getFooterViewsCount();

            // Skips the patch when the only children are header or footer views.
            if (streamListView.getChildCount() > footerViewCount) {
                if (k != -1) {
                    // 更新表格中数据值
                    final TextView unitText = (TextView) streamListView.getChildAt(k).findViewById(R.id.dataStreamValue);
                    final TextView cmpText = (TextView) streamListView.getChildAt(k).findViewById(R.id.dataStreamCmp);

                    // Writing the row's TextViews directly avoids a full notifyDataSetChanged on
                    // every incoming value.
                    if (unitText != null) {
                        if (measurement == null) {
                            if (desc != null && !desc.isEmpty()) {
                                unitText.setText(desc);
                            }
                        } else {
                            if (measurement.text != null && !measurement.text.isEmpty()) {
                                // Out-of-range measurements show in red; in-range ones reset to
                                // black, since row views are recycled.
                                unitText.setTextColor(measurement.outOfRange ? Color.RED : Color.BLACK);
                                unitText.setText(measurement.text);
                            }
                            if (!isCmpVisible && cmpText != null) {
                                cmpText.setVisibility(View.VISIBLE);
                                cmpText.setText(String.format("%s~%s", measurement.upperLimit, measurement.lowerLimit));
                            }
                        }
                    }

                    // 更新表格中数据项名称
                    final TextView nameText = (TextView) streamListView.getChildAt(k).findViewById(R.id.dataStreamName);
                    if (nameText != null) {
                        if ("".equals(nameText.getText().toString()) || !name.equals(nameText.getText().toString())) {
                            nameText.setText(name);
                        }
                    }
                }
            }
        }

        // Example with 4 rows: index 0 sets collecting, and calls for indexes 0 to 3 raise
        // savedCount to 4 (progress 25, 50, 75, 100); the next call sees 4 >= 4, ends the pass and
        // dismisses the dialog.
        if (saving) {
            if (groupIndex == 0) {
                collecting = true;
            }
            if (savedCount >= streamItems.size()) {
                saving = false;
                savedCount = 0;
                collecting = false;
                if (progressDialog2 != null) {
                    progressDialog2.dismiss();
                }
            } else if (collecting) {
                savedCount++;
                if (progressDialog2 != null) {
                    progressDialog2.setProgress(savedCount * 100 / streamItems.size());
                }
            }
        }
    }

    /**
     * Builds the view tree: the hidden file picker, the inflated table, selection and chart
     * buttons, the row adapter and the save directory; streamItems is replaced with a new empty
     * list on each call.
     */
    @Override
    protected void initViews(final Context context) {
        // 初始化单位设置
        unitMode = (Boolean) SharedPrefs.get(context, "sysUnitSave", false) ? 0 : 1;
        // 初始化文件列表列表组件
        if (fileListView2 == null) {
            // Guarded so repeated initViews calls do not add a second picker.
            fileNames2 = new ArrayList<>();

            fileListView2 = new ListView(getContext());
            fileListView2.setFastScrollEnabled(true);
            fileListAdapter = new SelectableListAdapter(getContext(), fileNames2);
            fileListView2.setAdapter(fileListAdapter);
            fileListView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            fileListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Shows the chosen file name as the title while the picker is open.
                    if (fileListView2.getVisibility() == View.VISIBLE) {
                        CarDiagFragment.currentFragment.setDiagTitle(fileNames2.get(position));
                    }
                    fileListAdapter.setSelectedPosition(position);
                }
            });
            addView(fileListView2, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        fileListView2.setVisibility(View.GONE);

        LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(R.layout.diag_stream_table, this, true);
        streamListView = (ListView) findViewById(R.id.dataStreamList);
        listContainer = (View) streamListView.getParent();
        // The comparison header is looked up in the list's parent container, not in the list
        // itself.
        cmpHeaderText = (TextView) listContainer.findViewById(R.id.dataStreamCmp);
        cmpHeaderText.setVisibility(View.GONE);
        streamListView.setFastScrollEnabled(true);
        // The parent's items are this table's rows, so the report reads them.
        items = streamItems = new ArrayList<>();
        selectBar = (LinearLayout) findViewById(R.id.toolTitle);
        selectButton = (Button) findViewById(R.id.select_button);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupMenu popMenu = new PopupMenu(view.getContext(), view);
                popMenu.getMenu().add("Select all").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        setAllTop(true);
                        return true;
                    }
                });
                popMenu.getMenu().add("Unselect all").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        setAllTop(false);
                        return true;
                    }
                });
                popMenu.show();
            }
        });
        LinearLayout chartButton = (LinearLayout) findViewById(R.id.chart_button);
        chartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chart has only three series slots, so more than three selected rows are
                // refused.
                if (selectedCount > 3) {
                    Toast.makeText(getContext(), R.string.diag_chart_limit_3, Toast.LENGTH_LONG).show();
                } else {
                    setCmpVisible(false);
                    listContainer.setVisibility(View.GONE);
                    if (chartLayout != null) {
                        chartLayout.setVisibility(View.VISIBLE);
                    }
                    showGridView();
                    ((CarDiagFragment) CarDiagFragment.currentFragment).setTitleVisibility(View.GONE);
                    // Chart mode runs in landscape; closeChart switches back to portrait.
                    if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            }
        });
        streamAdapter = new StreamTableAdapter(getContext(), streamItems);
        streamListView.setAdapter(streamAdapter);
        // The click position is a list position, which setItemTop uses as a row index.
        streamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setItemTop(position);
            }
        });
        // 获取储存路径并检测是否存在目录
        File file = new File(CarDiagFragment.carDbAbsPath + "/save/");
        // Saved files live under carDbAbsPath/save/, the same path FileSaveTask writes to and
        // showSaveFiles lists.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Loads a saved snapshot into the rows' comparison values, then shows the comparison column
     * and returns to the table view.
     */
    @Override
    public void loadSavedFile(String filename) {
        // 读取文件中的名称值
        String value = "";
        FileInputStream fin;
        try {
            fin = new FileInputStream(new File(CarDiagFragment.carDbAbsPath + "/save/" + filename));
            // The whole file is read in a single read, with available() giving the buffer size.
            int length = fin.available();

            byte[] buffer = new byte[length];
            fin.read(buffer);
            fin.close();
            value = new String(buffer, "UTF-8");
        } catch (Exception e) {
            // On any read error value stays empty, so the parse step below is skipped and only the
            // view switch happens.
            Log.e("test", e.toString());
        }
        // 提取名称值并更新列表
        int start = value.indexOf("SOF$");
        // The file must have been saved from the same diagnostic node, which FileSaveTask records
        // in the "#path:" header line.
        if (!value.equals("") && value.contains("#path:" + CarDiagFragment.currentFragment.getLastDoingNode())
                && (start + 4 < value.length())) {
            // The values section "SOF$0=a$1=b$" becomes "0=a$1=b", which splits into ["0=a",
            // "1=b"].
            String[] streamArray = value.substring(start + 4, value.lastIndexOf("$")).split("\\$");
            for (int i = 0; i < streamItems.size(); i++) {
                if (i < streamArray.length) {
                    String[] pairs = null;
                    int data = -1;
                    try {
                        pairs = streamArray[i].split("\\=");
                        data = Integer.valueOf(pairs[0]);
                    } catch (Exception e) {
                    }
                    // Entries with no "=" value, a non-numeric index or an index outside the row
                    // count are skipped.
                    if (pairs != null && (pairs.length > 1) && (data >= 0) && (data < streamItems.size())) {
                        for (DiagItem item : streamItems) {
                            if (data + 1 == item.getId()) {
                                // Saved text is passed through the current unit mode, so a
                                // snapshot taken in one unit system shows in the active one.
                                item.setValue(UnitConverter.convertText(pairs[1], unitMode));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // 展示对比值并关闭图表
        setCmpVisible(true);
        // Hides the chart and picker and restores the table, portrait orientation and title.
        closeChart();
    }

    /**
     * Tells the poller whether index is worth reading now; calls also serve as a heartbeat that
     * keeps a pending save waiting.
     */
    @Override
    public boolean isItemVisible(int index) {
        // Refilling the budget on each poll means FileSaveTask only times out once polling stops
        // for about 3.5 seconds.
        saveWaitMs = 3000;
        // During a save every index must be read so the pass count can reach the row count.
        if (saving) {
            return true;
        }
        if (fileListView2 != null && fileListView2.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (listContainer.getVisibility() == View.VISIBLE) {
            int first = streamListView.getFirstVisiblePosition();
            int last = streamListView.getLastVisiblePosition();
            // 寻找对应的项
            for (int i = 0; i < streamItems.size(); i++) {
                // Rows with an empty name are still unnamed padding, so they are polled even when
                // off screen.
                if (streamItems.get(i).getId() == index + 1
                        && ((i >= first && i <= last) || streamItems.get(i).getName().isEmpty())) {
                    return true;
                }
            }
        }
        // In chart mode the leading rows feed the chart even though the list is hidden.
        return chartLayout != null && chartLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Asks for a file name, then shows a progress dialog that cannot be cancelled and saves on a
     * background thread.
     */
    @Override
    public void showSaveDialog() {
        CarDiagFragment.currentFragment.messageBox(getResources().getString(R.string.input_filename), "");
        CarDiagFragment.currentFragment.messageBoxSetEdit("", 3);
        CarDiagFragment.currentFragment.messageBoxAddBtn(getResources().getString(R.string.sure), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node path with "/" replaced by "_" prefixes the name, which lets
                // showSaveFiles filter files by node.
                String name = CarDiagFragment.currentFragment.getLastDoingNode().replaceAll("/", "_");

                // The dialog cannot be cancelled. It is closed by updateDataItem when a pass
                // completes, or by FileSaveTask, which therefore starts only once it exists.
                progressDialog2 = new ProgressDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT);// 实例化一个进度框
                progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 进度框类型水平型
                progressDialog2.setTitle(getResources().getString(R.string.is_saving));// 设置显示文字
                progressDialog2.setProgress(0);// 设置当前进度
                progressDialog2.setCancelable(false);
                progressDialog2.show();
                // FileSaveTask blocks on the save pass, so it runs off the UI thread.
                new Thread(new FileSaveTask(name + "_" + CarDiagFragment.currentFragment.messageBoxGetEditText().trim())).start();
                // 关闭对话窗口
                CarDiagFragment.currentFragment.messageBoxDismiss();
            }
        });
        CarDiagFragment.currentFragment.messageBoxAddBtn(getResources().getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDiagFragment.currentFragment.messageBoxDismiss();
            }
        });
    }

    /**
     * Lists the saved files for the current node, sorted by name, and swaps the table for the
     * picker.
     */
    @Override
    public void showSaveFiles() {
        File dir = new File(CarDiagFragment.carDbAbsPath + "/save/");

        // 过滤出正确文件并加入列表
        String[] list = dir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // Files with an extension other than ".txt" are rejected, while names with no dot
                // skip this test; the name must contain the node prefix lowercased, matching the
                // lowercase names FileSaveTask writes.
                if (filename.lastIndexOf('.') > 0) {
                    // 提取最后一个"."之后的扩展名
                    int index = filename.lastIndexOf('.');
                    String str = filename.substring(index);
                    // 检查扩展名是否为预期的后缀
                    if (!str.equals(".txt")) {
                        return false;
                    }
                }
                // 根据文件名中是否包含当前路径的名字来确定文件是否可以加入可选列表
                return filename.contains(CarDiagFragment.currentFragment.getLastDoingNode().replaceAll("/", "_")
                        .toLowerCase());
            }
        });

        // 对提取出的列表进行排序
        if (null != list) {
            // dir.list returns null if the directory cannot be read; the previous names are then
            // kept.
            Arrays.sort(list);
            fileNames2.clear();
            Collections.addAll(fileNames2, list);
        }

        CarDiagFragment.currentFragment.setDiagTitle(getResources().getString(R.string.selet_file));
        // 更新文件列表
        if (listContainer != null) listContainer.setVisibility(View.GONE);
        if (fileListView2 != null) {
            fileListView2.setVisibility(View.VISIBLE);
            fileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the chart, creating its layout once, reveals one label pair per leading enabled row,
     * and starts a one-second refresh timer.
     */
    @Override
    protected void showGridView() {
        // The chart layout is added once and then only shown or hidden.
        if (chartLayout == null) {
            chartLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.diag_stream_chart, this, false);
            LinearLayout closeButton = (LinearLayout) chartLayout.findViewById(R.id.button);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeChart();
                }
            });
            addView(chartLayout);

            chartView = new StreamChartView(getContext());
            // Height 0 with weight 1 makes the chart fill the space left below the labels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            chartLayout.addView(chartView, params);
        }

        final TextView name1 = (TextView) chartLayout.findViewById(R.id.name1);
        final TextView val1 = (TextView) chartLayout.findViewById(R.id.val1);
        final TextView name2 = (TextView) chartLayout.findViewById(R.id.name2);
        final TextView val2 = (TextView) chartLayout.findViewById(R.id.val2);
        final TextView name3 = (TextView) chartLayout.findViewById(R.id.name3);
        final TextView val3 = (TextView) chartLayout.findViewById(R.id.val3);

        name1.setVisibility(INVISIBLE);
        val1.setVisibility(INVISIBLE);
        name2.setVisibility(INVISIBLE);
        val2.setVisibility(INVISIBLE);
        name3.setVisibility(INVISIBLE);
        val3.setVisibility(INVISIBLE);

        // Enabled rows sit at the front, so the loop stops at the first disabled one; e.g. with
        // two selected, rows 0 and 1 show and row 2 breaks the loop.
        for (int i = 0; i < streamItems.size(); i++) {
            if (!streamItems.get(i).isEnabled()) {
                break;
            }
            switch (i) {
                case 0:
                    name1.setVisibility(VISIBLE);
                    val1.setVisibility(VISIBLE);
                    break;
                case 1:
                    name2.setVisibility(VISIBLE);
                    val2.setVisibility(VISIBLE);
                    break;
                case 2:
                    name3.setVisibility(VISIBLE);
                    val3.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // A new timer starts on every call; the task runs at once, then every 1000 ms, and hops to
        // the UI thread because it touches views.
        refreshTimer2 = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Label visibility decides which series are sampled; each tick adds the
                        // row's current text as a point for series 0, 1 or 2.
                        if (name1.getVisibility() == VISIBLE) {
                            if (!name1.getText().equals(streamItems.get(0).getName())) {
                                name1.setText(streamItems.get(0).getName());
                            }
                            if (!val1.getText().equals(streamItems.get(0).getUnit())) {
                                val1.setText(streamItems.get(0).getUnit());
                            }
                            chartView.addValue(streamItems.get(0).getUnit(), 0);
                        }
                        if (name2.getVisibility() == VISIBLE) {
                            if (!name2.getText().equals(streamItems.get(1).getName())) {
                                name2.setText(streamItems.get(1).getName());
                            }
                            if (!val2.getText().equals(streamItems.get(1).getUnit())) {
                                val2.setText(streamItems.get(1).getUnit());
                            }
                            chartView.addValue(streamItems.get(1).getUnit(), 1);
                        }
                        if (name3.getVisibility() == VISIBLE) {
                            if (!name3.getText().equals(streamItems.get(2).getName())) {
                                name3.setText(streamItems.get(2).getName());
                            }
                            if (!val3.getText().equals(streamItems.get(2).getUnit())) {
                                val3.setText(streamItems.get(2).getUnit());
                            }
                            chartView.addValue(streamItems.get(2).getUnit(), 2);
                        }
                    }
                });
            }
        };
        refreshTimer2.schedule(task, 0, 1000);
    }

    /**
     * Shows the selection bar with the count only when at least one row is selected.
     */
    private void showTableMode() {
        if (selectedCount > 0) {
            selectBar.setVisibility(View.VISIBLE);
            String text = selectedCount + " selected";
            selectButton.setText(text);
        } else {
            selectBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns from chart or picker to the table: stops the timer, clears the chart data and
     * restores the title, its visibility and portrait orientation.
     */
    private void closeChart() {
        if (chartLayout != null) {
            chartLayout.setVisibility(View.GONE);
            if (refreshTimer2 != null) {
                refreshTimer2.cancel();
                refreshTimer2 = null;
            }
            chartView.clear();
        }
        if (fileListView2 != null) {
            fileListView2.setVisibility(View.GONE);
        }
        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        }
        ((CarDiagFragment) CarDiagFragment.currentFragment).setTitleVisibility(View.VISIBLE);
        // The check avoids requesting portrait again when it is already set.
        if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        CarDiagFragment.currentFragment.setDiagTitle(CarDiagFragment.carDiagTitle);
    }

    /**
     * Enables or disables every row and restores id order, which keeps the rule that enabled rows
     * come first.
     */
    protected void setAllTop(boolean select) {
        for (DiagItem item : streamItems) {
            item.setEnabled(select);
        }
        // Sorting by id puts every row back in stream order, e.g. [3, 1, 2] becomes [1, 2, 3].
        Collections.sort(streamItems, new Comparator<DiagItem>() {
            @Override
            public int compare(DiagItem lhs, DiagItem rhs) {
                return lhs.getId() - rhs.getId();
            }
        });
        selectedCount = select ? streamItems.size() : 0;
        showTableMode();
        if (streamAdapter != null) {
            streamAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The selected flag on every row drives whether the adapter draws the comparison column.
     */
    @Override
    protected void setCmpVisible(boolean visible) {
        for (int i = 0; i < streamItems.size(); i++) {
            streamItems.get(i).setSelected(visible);
        }
        cmpHeaderText.setVisibility(visible ? View.VISIBLE : View.GONE);
        streamAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the row at list position id; a selected row moves to the end of the selected block,
     * and an unselected one returns to its id order among the unselected rows.
     */
    @Override
    protected void setItemTop(int id) {
        DiagItem item = streamItems.get(id);
        if (item.isEnabled()) {
            item.setEnabled(false);

            // Example: [C3 on, A1, B2, D4] with selectedCount 1; clicking position 0 scans from
            // position 1, finds D4 at position 3, removes C3 and inserts it at 2, giving [A1, B2,
            // C3, D4].
            int i = selectedCount;
            for (; i < streamItems.size(); i++) {
                if (streamItems.get(i).getId() > item.getId()) {
                    streamItems.remove(id);
                    // The index is i - 1 because removing the item first shifts later rows one
                    // place left.
                    streamItems.add(i - 1, item);
                    break;
                }
            }
            // No unselected row has a larger id, so the row goes to the end.
            if (i == streamItems.size()) {
                streamItems.remove(item);
                streamItems.add(item);
            }
            selectedCount--;
        } else {
            // Example: [A1, B2, C3] with none selected; clicking position 2 gives [C3, A1, B2]
            // with selectedCount 1, so chart series follow the order of selection.
            item.setEnabled(true);
            streamItems.remove(id);
            streamItems.add(selectedCount, item);
            selectedCount++;
        }
        if (streamAdapter != null) {
            streamAdapter.notifyDataSetChanged();
        }
        showTableMode();
    }

    /**
     * Writes the snapshot file on a background thread: it opens the file, waits for a full update
     * pass, dismisses the progress dialog, then writes the headers, the names and the values.
     */
    class FileSaveTask implements Runnable {

        String fileName = "";

        /**
         * Lowercasing keeps saved names in line with the lowercase filter in showSaveFiles.
         */
        public FileSaveTask(String name) {
            // FileName小写保存
            fileName = name.toLowerCase();
        }

        @Override
        public void run() {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(CarDiagFragment.carDbAbsPath + "/save/" + fileName + ".txt");
            } catch (FileNotFoundException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getResources().getString(R.string.file_create_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // If the file cannot be created, the error toast is posted to the UI thread and the
            // dialog is closed here, because no save pass will close it.
            if (fos == null) {
                progressDialog2.dismiss();
                return;
            }
            // From here updateDataItem counts the pass and isItemVisible reports every index as
            // visible.
            saving = true;
            StringBuilder string = new StringBuilder();
            string.append("#This file is created by program, please don't edit it . \r\n");
            string.append("#name:").append(fileName).append("\r\n");
            // 写入格式化文件时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA);
            String saveTime = sdf.format(new Date());
            string.append("#data time:").append(saveTime).append("\r\n");
            // 写入路径信息
            string.append("#path:").append(CarDiagFragment.currentFragment.getLastDoingNode()).append("\r\n");
            string.append("[NAME] \r\n");
            // Row count for the names section; loadSavedFile ignores this header and reads only
            // the values section.
            string.append("\tCount=").append(streamItems.size());
            try {
                // Each loop step sleeps 500 ms and spends 500 from the budget; starting from 3000
                // it leaves after the seventh step at -500, unless updateDataItem clears saving
                // first.
                while (saving) {
                    Thread.sleep(500); // 每次循环停500ms
                    saveWaitMs -= 500; // 记录保存等待时间如果超出了限制则停止等待
                    if (saveWaitMs < 0) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The budget is refilled after the wait; the next isItemVisible call sets it back to
            // 3000.
            saveWaitMs = 30000; // 重置保存等待时间

            progressDialog2.dismiss(); // 等待收集保存的项目完成并关闭对话框

            // The names section lists "<index>=<name>" with index = id - 1, the same numbering as
            // groupIndex.
            for (int i = 0; i < streamItems.size(); i++) {
                string.append("\r\n\t").append(streamItems.get(i).getId() - 1).append("=").append(streamItems.get(i).getName());
            }
            // The values section starts with "SOF$" and each "<index>=<text>" ends in "$", the
            // exact layout loadSavedFile splits.
            string.append("\r\n SOF$");

            for (int i = 0; i < streamItems.size(); i++) {
                string.append(streamItems.get(i).getId() - 1).append("=").append(streamItems.get(i).getUnit()).append("$");
            }
            // 写入文本文件并关闭
            try {
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // how loadSavedFile decodes the file.
                byte[] buffer = string.toString().getBytes();
                fos.write(buffer);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                final String message = e.getMessage();
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            } finally {
                IOUtil.closeQuietly(fos);
            }
        }
    }
}
