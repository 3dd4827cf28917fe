/*
 * Collects diagnostic trouble codes and data-stream readings into a report folder on disk through
 * a chain of Android dialogs. showReportDialog stores the model, VIN and item lists in static
 * fields. If no report path exists yet, it opens the create dialog, which picks or names a folder,
 * saves the report header and car ID, sets the current fragment's reportPath, and then opens the
 * pickers itself; otherwise it goes straight to the pickers. Each picker turns its items into
 * ReportItem rows, lets the user check them, and writes the checked rows one per line into a file
 * under the report's dtc or stream subfolder. The pickers can also open a detail dialog that shows
 * and edits the saved header, and every dialog reads the shared static state set here.
 */
package com.jaltanex.core.diagview.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.diagview.CarDiagFragment;
import com.jaltanex.core.tools.attachment.FileGridAdapter;
import com.jaltanex.core.tools.attachment.FileItem;
import com.jaltanex.core.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ReportDialogs {

    /**
     * Trouble-code entry from the caller; only its name reaches the report.
     */
    public static class DtcItem {
        public String name;
    }

    /**
     * Data-stream reading; both its name and its value are carried into the picker row.
     */
    public static class StreamItem {
        public String name;
        public String value;
    }

    /**
     * One checkable picker row. The value stays null for trouble codes, and both the adapter and
     * toString test for that.
     */
    public static class ReportItem {
        public String label = null;
        public String value = null;
        public boolean checked = false;

        /**
         * Builds the line written to the report file: the label alone when value is null,
         * otherwise label, separator and value joined with no spaces, so label "RPM" with value
         * "800" gives "RPM" + separator + "800".
         */
        @Override
        public String toString() {
            return value == null ? label : label + separator + value;
        }
    }


    /**
     * Lists from the latest showReportDialog call. They are static so the create dialog's Sure
     * handler can open the matching pickers after the user confirms, and each call replaces them.
     */
    private static List<DtcItem> dtcItems = null;
    private static List<StreamItem> streamItems = null;

    /**
     * Model and VIN from the latest call, copied into the report header when a new report is
     * created.
     */
    private static String reportModel;
    private static String reportVin;

    /**
     * Placed between label and value in each written stream line.
     */
    public static String separator = "#*#*##*";

    /**
     * A new report folder is named with this prefix followed by a timestamp from
     * fileNameDateFormat.
     */
    public static String reportDirPrefix = "Report_";
    public static String streamDirName = "stream";
    public static String dtcDirName = "dtc";
    public static String configFileName = "config";
    public static String sendFlagName = "sendflag";
    /**
     * Gives twelve digits down to the second, so two reports created in the same second under one
     * folder get the same name.
     */
    public static SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyMMddHHmmss",
            Locale.getDefault());
    public static SimpleDateFormat displayDateFormat = new SimpleDateFormat("yy-MM-dd  HH:mm:ss",
            Locale.getDefault());
    /**
     * Accepts one or more ASCII letters or characters in the range U+4E00 to U+9FA5; digits,
     * underscores, punctuation and an empty string all fail.
     */
    public static String filenamePattern = "^([A-Za-z]|[\\u4E00-\\u9FA5])+$";


    /**
     * Either list may be null to leave that picker out. With no report path yet, only one create
     * dialog opens even when both lists are given, and its Sure handler opens the pickers. With a
     * path, each non-null list opens its picker right away, so both pickers may be shown at once.
     */
    public static void showReportDialog(final Activity activity, String model, String vin, List<DtcItem> dtcs,
                                        List<StreamItem> streams) {
        reportModel = model;
        reportVin = vin;
        dtcItems = dtcs;
        streamItems = streams;

        // CarDiagFragment.currentFragment is dereferenced here, so it must be non-null when this
        // is called.
        String reportPath = CarDiagFragment.currentFragment.getReportPath();
        if (dtcs != null) {
            if (reportPath == null) {
                showCreateDialog(activity);
            } else {
                showDtcPicker(activity);
            }
        }
        if (streams != null) {
            if (reportPath == null) {
                // One create dialog opens both pickers.
                if (dtcs == null) {
                    showCreateDialog(activity);
                }
            } else {
                showStreamPicker(activity);
            }
        }
    }


    /**
     * Lets the user pick an existing folder from the report directory or type a new name, and
     * enter a title. On Sure it validates both, then builds reportPath, saves the header and car
     * ID, and opens pickers for the stored lists. Invalid input only shows a toast and leaves the
     * dialog open.
     */
    private static void showCreateDialog(final Activity activity) {
        View createRootView = View.inflate(activity, AppResources.LayoutRes.report_create, null);
        final Dialog createDialog = new Dialog(activity);
        createDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createDialog.setContentView(createRootView);

        createRootView.findViewById(AppResources.IdRes.report_list_container).setEnabled(false);
        // A tap on a blank part of the dialog closes the soft keyboard.
        createRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideSoftInput(activity, v);
            }
        });
        createRootView.findViewById(AppResources.IdRes.report_create_hidesoftinput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideSoftInput(activity, view);
            }
        });

        // Every entry in the report directory, file or folder, becomes an unselected grid item. A
        // null listing, such as for a missing directory, leaves the grid empty.
        File reportPkgFile = new File(FcarApplication.getInstance().reportDir);
        final List<FileItem> fileNameList = new ArrayList<FileItem>();
        File[] fileList = reportPkgFile.listFiles();
        for (int i = 0; fileList != null && i < fileList.length; i++) {
            fileNameList.add(new FileItem(fileList[i].getName(), false));
        }
        final FileGridAdapter fileListAdapter = new FileGridAdapter(activity, fileNameList);

        final EditText reportDirText = (EditText) createRootView.findViewById(AppResources.IdRes.report_dir);
        reportDirText.setSelected(true);
        final GridView dirListView = (GridView) createRootView.findViewById(AppResources.IdRes.report_dir_list);
        // The grid's tag holds the selected position, or -1 for none; the click handler and the
        // text watcher both read and update it.
        dirListView.setTag(-1);  //Define item selected state.
        dirListView.setAdapter(fileListAdapter);
        dirListView.setPadding(10, 10, 10, 10);
        dirListView.setHorizontalSpacing(10);

        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected item again clears it and the name field. Tapping another
                // item moves the selection: with item 0 selected, tapping item 2 deselects 0,
                // stores 2 and copies item 2's name into the field.
                FileItem item = fileNameList.get(position);
                int selected = (Integer) dirListView.getTag();
                if (selected == position) {
                    item.setSelected(false);
                    // The tag is set to -1 before setText, so the text watcher, which setText
                    // triggers synchronously, sees no selection and does nothing.
                    dirListView.setTag(-1);
                    reportDirText.setText("");
                } else {
                    if (selected != -1) {
                        fileNameList.get(selected).setSelected(false);
                    }
                    item.setSelected(true);
                    // The tag already holds the new position before setText, so the watcher finds
                    // the names equal and keeps the selection.
                    dirListView.setTag(position);
                    reportDirText.setText(fileNameList.get(position).getName());
                }
                fileListAdapter.notifyDataSetChanged();
            }
        });
        // Typing anything that differs from the selected folder's name drops the grid selection,
        // so the highlight shows only while the field matches that folder.
        reportDirText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                int selected = (Integer) dirListView.getTag();
                if (selected != -1) {
                    if (!fileNameList.get(selected).getName().equals(reportDirText.getText().toString())) {
                        dirListView.setTag(-1);
                        fileNameList.get(selected).setSelected(false);
                        fileListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        final EditText reportTitleText = (EditText) createRootView.findViewById(AppResources.IdRes.report_title);
        createRootView.findViewById(AppResources.IdRes.report_create_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are stripped before the check, so "My Car" becomes "MyCar" and passes,
                // "Car2" fails on the digit, and a blank field fails as empty.
                String reportDir = reportDirText.getText().toString().replaceAll(" ", "");
                String reportTitle = reportTitleText.getText().toString().replaceAll(" ", "");
                if (!Pattern.matches("^([A-Za-z]|[\\u4E00-\\u9FA5])+$", reportDir)) {
                    Toast.makeText(activity, activity.getString(AppResources.StringRes.filename_incorrect), Toast.LENGTH_LONG).show();
                } else {
                    // The title is required; after spaces are stripped, an all-space title counts
                    // as empty.
                    if (reportTitle.equals("")) {
                        Toast.makeText(activity, activity.getString(AppResources.StringRes.feedbackdialog_01), Toast.LENGTH_LONG).show();
                    } else {
                        createDialog.dismiss();
                        // reportPath is relative to the report directory, so folder "Brakes" gives
                        // "Brakes/Report_" plus the timestamp. writeCarId and the pickers build
                        // their file paths from it, so it is set before either runs.
                        CarDiagFragment.currentFragment.reportPath = reportDir + "/" + reportDirPrefix +
                                fileNameDateFormat.format(new Date());

                        ReportHeadInfo headInfo = new ReportHeadInfo(CarDiagFragment.currentFragment.reportPath);
                        headInfo.title = reportTitle;
                        headInfo.carName = reportModel;
                        headInfo.vin = reportVin;
                        headInfo.save();

                        // Runs after the header save and writes the car ID file into the new
                        // report folder.
                        writeCarId();

                        // Both lists are checked here, so a call that passed both opens both
                        // pickers at this point.
                        if (dtcItems != null) {
                            showDtcPicker(activity);
                        }
                        if (streamItems != null) {
                            showStreamPicker(activity);
                        }
                    }
                }
            }
        });


        Window window = createDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The dialog is sized 700 by 400 dp converted to pixels, for example 1400 by 800 px at
        // density 2.0.
        attributes.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, dm);
        attributes.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, dm);
        window.setAttributes(attributes);
        createDialog.show();
    }

    /**
     * Shows checkable rows and, on Sure, writes each checked row's toString as a line. The file is
     * named after CarDiagFragment.carDiagTitle and sits inside reportDir/reportPath/parentDir.
     * parentDir must begin with "/" because it is appended directly to reportPath. The handlers
     * change the rows in place and the adapter reads them back.
     */
    private static void showItemPicker(final Context context, final List<ReportItem> items, final String parentDir) {


        View view = View.inflate(context, AppResources.LayoutRes.report_date_pick, null);
        final Dialog itemPickDialog = new Dialog(context);
        itemPickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemPickDialog.setContentView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideSoftInput(context, view);
            }
        });
        TextView title = (TextView) view.findViewById(AppResources.IdRes.top_title);
        title.setText(context.getString(AppResources.StringRes.selete_item));

        ListView streamList = (ListView) view.findViewById(AppResources.IdRes.report_stream_picklist);
        final CheckBox checkAllButton = (CheckBox) view.findViewById(AppResources.IdRes.report_pick_checkall);

        final ReportItemAdapter adapter = new ReportItemAdapter(context, items);
        streamList.setAdapter(adapter);
        streamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int id, long l) {
                // Toggles the tapped row. The check-all box is cleared here if any row is
                // unchecked but never set, so checking every row by hand leaves it off.
                items.get(id).checked = !items.get(id).checked;
                for (ReportItem item : items) {
                    if (!item.checked) {
                        checkAllButton.setChecked(false);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(AppResources.IdRes.report_pick_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the container toggles check-all, then copies its new state to
                // every row.
                checkAllButton.setChecked(!checkAllButton.isChecked());
                for (ReportItem item : items) {
                    item.checked = checkAllButton.isChecked();
                }
                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(AppResources.IdRes.report_create_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the empty check, so choosing nothing closes the
                // picker with only a toast and writes no file.
                itemPickDialog.dismiss();
                List<String> stringList = new ArrayList<String>();
                for (ReportItem item : items) {
                    if (item.checked) {
                        stringList.add(item.toString());
                    }
                }
                if (stringList.size() == 0) {
                    Toast.makeText(context, context.getString(AppResources.StringRes.selete_item), Toast.LENGTH_LONG).show();
                } else {
                    String fileDir = FcarApplication.getInstance().reportDir + "/"
                            + CarDiagFragment.currentFragment.reportPath
                            + parentDir;
                    File dirFile = new File(fileDir);
                    // mkdirs creates both the report folder and the subfolder as needed. If it
                    // cannot, the stream below throws an IOException and the error toast is shown.
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }

                    // Slashes in the title become underscores so the title stays a single file
                    // name, for example "Engine/ABS" gives "Engine_ABS".
                    String fileName = CarDiagFragment.carDiagTitle.replace("/", "_");
                    File file = new File(dirFile, fileName);
                    FileOutputStream outputStream = null;
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // FileOutputStream truncates the file, so picking again for the same title
                        // replaces the earlier selection instead of appending. getBytes() encodes
                        // each line in the platform default charset.
                        outputStream = new FileOutputStream(file);
                        for (String string : stringList) {
                            outputStream.write((string + "\n").getBytes());
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(AppResources.StringRes.file_create_error), Toast.LENGTH_LONG).show();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        view.findViewById(AppResources.IdRes.report_create_btn_carinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the header detail for the current report on top of this picker.
                showReportDetail(context, CarDiagFragment.currentFragment.getReportPath());
            }
        });

        Window window = itemPickDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        attributes.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, dm);
        attributes.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, dm);
        window.setAttributes(attributes);
        itemPickDialog.show();
    }

    /**
     * Copies each reading's name and value into a row, so stream lines carry label, separator and
     * value. streamItems must be non-null here.
     */
    private static void showStreamPicker(Context context) {
        List<ReportItem> stringList = new ArrayList<ReportItem>();
        for (StreamItem streamItem : streamItems) {
            ReportItem item = new ReportItem();
            item.label = streamItem.name;
            item.value = streamItem.value;
            stringList.add(item);
        }
        showItemPicker(context, stringList, "/" + streamDirName);
    }

    /**
     * Trouble-code rows get only a label, so their lines hold just the code name.
     */
    private static void showDtcPicker(Activity activity) {
        List<ReportItem> stringList = new ArrayList<ReportItem>();
        for (DtcItem dtcItem : dtcItems) {
            ReportItem item = new ReportItem();
            item.label = dtcItem.name;
            stringList.add(item);
        }
        showItemPicker(activity, stringList, "/" + dtcDirName);
    }

    /**
     * Writes the current car's ID as the whole content of the config file in the report folder,
     * replacing any earlier file. Failures are only printed, so report creation goes on without
     * the file.
     */
    private static void writeCarId() {
        String fileDir = FcarApplication.getInstance().reportDir + "/"
                + CarDiagFragment.currentFragment.reportPath;
        File configFile = new File(fileDir, configFileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(configFile);
            outputStream.write(CarDiagFragment.currentFragment.getCarInfo().getCarID().getBytes());
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * No-op TextWatcher, so callers override only the callback they need.
     */
    private static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Shows the saved header read-only. Edit unlocks it and changes its label to Finish; pressing
     * it again locks the header, saves it and restores the label. Sure only shows a toast while
     * editing is on, so the dialog cannot close in the middle of an edit.
     */
    private static void showReportDetail(final Context context, String reportPath) {
        final RelativeLayout createRootView = (RelativeLayout) View.inflate(context, AppResources.LayoutRes.report_show_headview, null);
        final ReportHeadInfo headInfo = new ReportHeadInfo(reportPath);
        final ReportHeadView headView = (ReportHeadView) createRootView.findViewById(AppResources.IdRes.show_headview);

        createRootView.findViewById(AppResources.IdRes.report_create_hidesoftinput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideSoftInput(context, view);
            }
        });

        headView.setBtnVisible(View.GONE);
        headView.setEditEnable(false);
        headView.setHeadInfo(headInfo);
        headView.setBackgroundResource(AppResources.ColorRes.light_gray);

        final Button editButton = (Button) createRootView.findViewById(AppResources.IdRes.report_create_btn_edit);
        final Button sureButton = (Button) createRootView.findViewById(AppResources.IdRes.report_create_btn_sure);

        final Dialog infoDialog = new Dialog(context);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(createRootView);

        sureButton.setText(context.getString(AppResources.StringRes.sure));
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headView.getEditable()) {
                    Toast.makeText(context, context.getString(AppResources.StringRes.edit_notify), Toast.LENGTH_SHORT).show();
                } else {
                    infoDialog.dismiss();
                }
            }
        });

        editButton.setText(context.getString(AppResources.StringRes.edit));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headView.getEditable()) {
                    headView.setEditEnable(false);
                    headView.getHeadInfo().save();
                    editButton.setText(context.getString(AppResources.StringRes.edit));
                    // The soft-input overlay is visible only while editing, giving a tap target
                    // that closes the keyboard.
                    createRootView.findViewById(AppResources.IdRes.report_create_hidesoftinput).setVisibility(View.INVISIBLE);
                } else {
                    createRootView.findViewById(AppResources.IdRes.report_create_hidesoftinput).setVisibility(View.VISIBLE);
                    headView.setEditEnable(true);
                    editButton.setText(context.getString(AppResources.StringRes.finish));
                }
            }
        });

        Window window = infoDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        attributes.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, dm);
        attributes.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, dm);
        window.setAttributes(attributes);
        infoDialog.show();
    }

    /**
     * Binds ReportItem rows to recycled list views. It reads the same list the picker handlers
     * change, so notifyDataSetChanged is enough to redraw after a toggle.
     */
    private static class ReportItemAdapter extends BaseAdapter {

        List<ReportItem> items;
        Context context;

        public ReportItemAdapter(Context context, List<ReportItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item ID.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holderView;
            // A row view is inflated only when there is none to recycle, and its ViewHolder is
            // kept in the tag so the child lookups run once per view.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        AppResources.LayoutRes.log_desc_item, null, true);
                holderView = new ViewHolder(view);
                view.setTag(holderView);
            } else {
                holderView = (ViewHolder) view.getTag();
            }
            holderView.titleView.setText(items.get(i).label);
            holderView.checkBox.setChecked(items.get(i).checked);
            // INVISIBLE rather than GONE keeps the value slot's space, so rows with and without
            // values keep the same layout.
            if (items.get(i).value == null) {
                holderView.valueView.setVisibility(View.INVISIBLE);
            } else {
                holderView.valueView.setVisibility(View.VISIBLE);
                holderView.valueView.setText(items.get(i).value);
            }
            return view;
        }

        /**
         * Holds the three child views of one row.
         */
        private class ViewHolder {
            TextView titleView;
            CheckBox checkBox;
            TextView valueView;

            public ViewHolder(View rootView) {
                titleView = (TextView) rootView.findViewById(AppResources.IdRes.desc_textview);
                checkBox = (CheckBox) rootView.findViewById(AppResources.IdRes.desc_checkbox);
                valueView = (TextView) rootView.findViewById(AppResources.IdRes.desc_textvalue);
            }
        }

    }

}
