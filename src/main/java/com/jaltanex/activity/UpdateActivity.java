/*
 * Checks for a new app build, new VCI firmware and pending car data, shows the results, and
 * downloads them on request. checkForUpdates runs the checks on an io thread, fills carList on the
 * UI thread, and then calls refreshVersionInfo. refreshVersionInfo shows the APK and VCI rows and
 * starts a 500 ms poll of the car download database. App and VCI downloads report through
 * downloadListener, while car downloads are followed only through that poll, which drops finished
 * cars and stops once the list is empty. carList is shared between the UI thread and the poll, and
 * every change or copy of it locks on the list itself.
 */
package com.jaltanex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.MyApplication;
import com.jaltanex.R;
import com.jaltanex.activity.adapter.CarListAdapter;
import com.jaltanex.core.db.CarDatabase;
import com.jaltanex.core.db.CarInfo;
import com.jaltanex.core.tools.StorageUtils;
import com.jaltanex.core.updatatask.ApkAndVCIInfoBean;
import com.jaltanex.core.updatatask.ApkInstallHook;
import com.jaltanex.core.updatatask.CarDataHook;
import com.jaltanex.core.updatatask.CarDataUpdater;
import com.jaltanex.core.updatatask.DownloadItem;
import com.jaltanex.core.updatatask.DownloadListener;
import com.jaltanex.core.updatatask.DownloadScheduler;
import com.jaltanex.core.updatatask.VciInstallHook;
import com.jaltanex.permission.PermissionHelper;
import com.jaltanex.views.ProgressView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UpdateActivity extends BackBaseActivity  {

    /**
     * Static, so it outlives this activity. It is true from an Update All tap until the car list
     * empties or the poll sees state 4, and it keeps the Update All button disabled meanwhile.
     */
    private static boolean updating = false;
    private List<CarInfo> carList = new ArrayList<>();
    private CarListAdapter carAdapter;
    private ProgressDialog progressDialog;
    /**
     * Written on the io thread in checkForUpdates and read on the UI thread. Null hides the
     * matching row. Neither field is reset before a new check.
     */
    private ApkAndVCIInfoBean vciInfo;
    private ApkAndVCIInfoBean apkInfo;
    private Button apkUpdateButton;
    private Button vciUpdateButton;
    private ProgressView apkProgress;
    private ProgressView vciProgress;
    private TextView apkTitle;
    private TextView apkSubtitle;
    private TextView vciTitle;
    private TextView vciSubtitle;
    private View apkLayout;
    private View vciLayout;
    private Button updateAllButton;
    /**
     * Polling subscription. It is non-null only while polling runs, which lets startUpdateTimer
     * skip starting a second poll.
     */
    private Disposable updateTimer;
    /**
     * The latest update check, disposed in onDestroy.
     */
    private Disposable checkTask;

    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkForUpdates();
        }
    };

    /**
     * Both rows reuse one item layout, so each child is looked up inside its own row; a lookup
     * from the activity could return the other row's view.
     */
    private void bindViews() {
        apkLayout = findViewById(R.id.acUpdateLayoutApk);
        vciLayout = findViewById(R.id.acUpdateLayoutVci);

        apkTitle = apkLayout.findViewById(R.id.setting_update_item_title);
        apkSubtitle = apkLayout.findViewById(R.id.setting_update_item_subtitle);
        apkUpdateButton = apkLayout.findViewById(R.id.setting_update_item_update);
        apkProgress = apkLayout.findViewById(R.id.setting_update_item_progress);
        apkUpdateButton.setOnClickListener(apkClickListener);

        vciTitle = vciLayout.findViewById(R.id.setting_update_item_title);
        vciSubtitle = vciLayout.findViewById(R.id.setting_update_item_subtitle);
        vciUpdateButton = vciLayout.findViewById(R.id.setting_update_item_update);
        vciProgress = vciLayout.findViewById(R.id.setting_update_item_progress);
        vciUpdateButton.setOnClickListener(vciClickListener);

        updateAllButton = findViewById(R.id.acUpdateBtUpdateAll);
        updateAllButton.setOnClickListener(updateAllClickListener);
    }

    /**
     * 初始化ProgressDialog
     */
    private void initProgressDialog() {
        // Neither back nor an outside touch closes this dialog. Only the dismiss calls in
        // checkForUpdates and onDestroy remove it.
        progressDialog = new ProgressDialog(UpdateActivity.this,
                R.style.AppTheme_Progress);
        progressDialog.setTitle(R.string.public_tips);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.setting_update_checkupdatedialog_message));
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting_item_Update;
    }

    @Override
    protected TextView getTitleView() {
        return findViewById(R.id.title);
    }

    @Override
    public View getBackButton() {
        return findViewById(R.id.title_back_icon);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ListView listView = (ListView)findViewById(R.id.acUpdateListView);
        carAdapter = new CarListAdapter(carList, UpdateActivity.this);
        listView.setAdapter(carAdapter);

        Button updateButton = findViewById(R.id.update_refresh);
        updateButton.setText(R.string.setting_update_bt_start);
        updateButton.setOnClickListener(checkClickListener);

        // checkForUpdates runs its own permission check right after this, so the first check may
        // show the permission dialog instead of running.
        PermissionHelper.requestPermissionsIfMissing(UpdateActivity.this, 4096);

        // Views must be bound before checkForUpdates, because its callbacks write to them.
        bindViews();
        checkForUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling and a running check so no later tick or result changes the list, the
        // views or the dialog after the screen is gone.
        stopUpdateTimer();
        if (checkTask != null) checkTask.dispose();
        progressDialog.dismiss();
    }

    /**
     * 车型信息包括升级
     */
    private void refreshUpdateAllButton() {
        // An empty list hides the button and clears updating, so the next list can be updated
        // again. Otherwise the label carries the count; for example, three cars give the Update
        // All text followed by (3).
        if (carList.isEmpty()){
            updateAllButton.setVisibility(View.GONE);
            updating = false;
        } else {
            updateAllButton.setEnabled(!updating);
            updateAllButton.setVisibility(View.VISIBLE);
            updateAllButton.setText(getString(R.string.update_activity_update_all) + "(" + carList.size() + ")");
        }
    }

    private void checkForUpdates() {
        // The dialog is created on first use and reused for later checks.
        if (progressDialog == null) {
            initProgressDialog();
        }
        if (!PermissionHelper.hasPermissions(UpdateActivity.this)) {
            // 权限未完全授权，显示权限对话框
            PermissionHelper.showPermissionDialog(this);

        } else {
            // Old rows are dropped before the check, but the adapter is only notified after the
            // result arrives.
            synchronized (carList) {
                carList.clear();
            }
            progressDialog.show();
            checkTask = Flowable.create(new FlowableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(FlowableEmitter<Boolean> emitter) {
                    emitter.requested();
                    // A failed online check ends in onError. The error consumer handles it like a
                    // success: the dialog closes and the rows are redrawn from whatever apkInfo
                    // and vciInfo still hold from an earlier check.
                    if (!CarDataUpdater.checkOnlineAuth()) {
                        emitter.onError(new Exception("Check sn error"));
                    } else {
                        // These calls block the io thread. Their results stay in fields and are
                        // read on the UI thread in refreshVersionInfo, after onNext.
                        apkInfo = CarDataUpdater.checkApkUpdate(39);
                        vciInfo = CarDataUpdater.checkVciUpdate(MyApplication.getVersionCode());
                        final List<CarInfo> backendList = CarDataUpdater.loadCarInfos();
                        // A null or empty list leaves carList empty, so no poll starts.
                        if (backendList != null && backendList.size() > 0) {
                            // The list view reads the list, so it is filled on the UI thread, ahead
                            // of the result below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (carList) {
                                        carList.addAll(backendList);
                                    }
                                }
                            });
                        }
                        emitter.onNext(true);
                    }
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            // Success and error run the same steps, so the screen leaves the
                            // loading state in both cases.
                            progressDialog.dismiss();
                            refreshVersionInfo();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            progressDialog.dismiss();
                            refreshVersionInfo();
                        }
                    });
        }
    }

    private void refreshVersionInfo() {
        // Each row shows only when its check returned data. Its progress bar stays hidden until a
        // download starts.
        apkLayout.setVisibility(apkInfo == null ? View.GONE : View.VISIBLE);
        vciLayout.setVisibility(vciInfo == null ? View.GONE : View.VISIBLE);
        if (apkInfo != null) {
            apkTitle.setText("APK");
            apkSubtitle.setText(apkInfo.getData().getFilever());
            apkProgress.setVisibility(View.GONE);
        }
        if (vciInfo != null) {
            vciTitle.setText("VCI");
            vciSubtitle.setText(vciInfo.getData().getFilever());
            vciProgress.setVisibility(View.GONE);
        }
        //cars info
        refreshUpdateAllButton();
        carAdapter.notifyDataSetChanged();

        //定时刷新
        startUpdateTimer();
    }


    /**
     * Starts one car data download per row with no listener, so progress reaches the screen only
     * through the poll in startUpdateTimer. The updating flag stops a second tap from starting the
     * downloads again.
     */
    private View.OnClickListener updateAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!updating) {
                updating = true;
                for (CarInfo car : carList) {
                    //开启下载
                    DownloadScheduler.startDownload(
                            car.getDownloadItem(), null, new CarDataHook());
                }
                refreshUpdateAllButton();
            }
        }
    };

    private View.OnClickListener apkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downloadApk();
        }
    };

    private View.OnClickListener vciClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downloadVci();
        }
    };

    /**
     * Shared by the APK and VCI downloads. The type string tells them apart, and any value other
     * than "apk" is handled as VCI. Each callback posts its view changes to the UI thread.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStarted(final String type) {
            super.onStarted(type);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals("apk", type)) {
                        apkProgress.setVisibility(View.VISIBLE);
                        apkUpdateButton.setEnabled(false);
                    } else {
                        vciProgress.setVisibility(View.VISIBLE);
                        vciUpdateButton.setEnabled(false);
                    }
                }
            });
        }

        @Override
        public void onLoading(final String type,final long total,final  long current, boolean locked) {
            super.onLoading(type, total, current, locked);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Percentage from byte counts; for example, 250 of 1000 gives 25. The float
                    // division keeps fractions that integer division would turn into 0. With a
                    // total of 0, the quotient is NaN or infinite before the int cast.
                    final int progress = (int) (((float)current / total ) * 100);
                    if (TextUtils.equals("apk", type)) {
                        apkProgress.setProgress(progress);
                        apkUpdateButton.setText(R.string.update_activity_dialog_msg_downloading);
                    } else {
                        vciProgress.setProgress(progress);
                        vciUpdateButton.setText(R.string.update_activity_dialog_msg_downloading);
                    }
                }
            }) ;
        }

        @Override
        public void onSuccess(final String type, File saveFile) {
            super.onSuccess(type, saveFile);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a download, the APK button stays disabled and the VCI button switches
                    // to the installing text.
                    if (TextUtils.equals("apk", type)) {
                        apkUpdateButton.setEnabled(false);
                    } else {
                        vciUpdateButton.setEnabled(false);
                        vciUpdateButton.setText(R.string.update_activity_dialog_msg_installing);
                    }
                }
            });
        }

        @Override
        public void onError(final String type, Throwable ex, boolean locked) {
            super.onError(type, ex, locked);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets the row so the user can retry: the button is enabled with the update
                    // text, and the progress bar is hidden and set back to 0.
                    if (TextUtils.equals("apk", type)) {
                        apkUpdateButton.setEnabled(true);
                        apkUpdateButton.setText(R.string.UNDER_UPDATE);
                        apkProgress.setVisibility(View.GONE);
                        apkProgress.setProgress(0);
                    } else {
                        vciProgress.setVisibility(View.GONE);
                        vciProgress.setProgress(0);
                        vciUpdateButton.setEnabled(true);
                        vciUpdateButton.setText(R.string.UNDER_UPDATE);
                    }
                }
            });
        }

        @Override
        public void onInstalled(final String type) {
            super.onInstalled(type);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the row of the item that finished installing.
                    if (TextUtils.equals("apk", type)) {
                        apkLayout.setVisibility(View.GONE);
                    } else {
                        vciLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Does nothing without update info. The download starts at state 0 and saves to a fixed file
     * name under the temporary directory. The "apk" type makes downloadListener update the APK
     * row.
     */
    private void downloadApk() {
        if (apkInfo != null) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem
                    .setDownloadState(0)
                    .setDownloadType("apk")
                    .setLabel("apk")
                    .setDownloadUrl(apkInfo.getData().getOssPath())
                    .setSaveFilePath(StorageUtils.getTmpPath() + "/" + "HDMobile.apk");
            DownloadScheduler.startDownload(downloadItem, downloadListener, new ApkInstallHook());
        }
    }

    /**
     * Same steps as downloadApk but for the firmware, with the "vci" type, its own file name and
     * its own install hook.
     */
    private void downloadVci() {
        if (vciInfo != null) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem
                    .setDownloadState(0)
                    .setDownloadType("vci")
                    .setLabel("vci")
                    .setDownloadUrl(vciInfo.getData().getOssPath())
                    .setSaveFilePath(StorageUtils.getTmpPath() + "/" + "VCI.bin");
            DownloadScheduler.startDownload(downloadItem, downloadListener, new VciInstallHook());
        }
    }

    /**
     *     更新状态列表定时器
     */
    private void startUpdateTimer() {
        Log.d(getClass().getName(), "runTimerUpdateListState: " + carList.size());
        // Starts only when no poll is running and there are cars to follow. refreshVersionInfo
        // calls this after each check.
        if (updateTimer == null && !carList.isEmpty()) {

            updateTimer = Flowable.interval(500L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<Long, Publisher<CarInfo>>() {
                        @Override
                        public Publisher<CarInfo> apply(Long aLong) throws Exception {
                            // Runs on a background thread while the UI thread changes the list, so
                            // a copy taken under the list's lock is iterated.
                            synchronized (carList) {
                                return Flowable.fromIterable(new ArrayList<>(carList));
                            }
                        }
                    }).doOnNext(new Consumer<CarInfo>() {
                        @Override
                        public void accept(CarInfo car) {
                            // Looks up the stored download by the car's label and copies its size,
                            // state, downloaded size and id into the car's item, so the adapter
                            // and the state checks below see current values. A car with no stored
                            // row keeps its old values.
                            DownloadItem item = CarDatabase.getInstance().findDownloadItem(car.getDownloadItem().getLabel());
                            if (item != null) {
                                // 更新下载状态
                                car.getDownloadItem()
                                        .setFileSize(item.getFileSize())
                                        .setDownloadState(item.getDownloadState())
                                        .setDownSize(item.getDownSize())
                                        .setId(item.getId());
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread())  //main ui thread
                    .subscribe(new Consumer<CarInfo>() {
                        @Override
                        public void accept(CarInfo car) {
                            // Handled per car on the UI thread. State 4 shows the error message,
                            // stores the item back at state 0 and clears updating so Update All
                            // can be tapped again. State 7 shows the finished message, deletes the
                            // stored row, drops the car and stops polling once no cars are left.
                            // Any other state only redraws the list.
                            int state = car.getDownloadItem().getDownloadState();
                            if (state == 4){
                                Toast.makeText(UpdateActivity.this, R.string.download_msg_error, Toast.LENGTH_SHORT).show();
                                CarDatabase.getInstance().saveOrUpdate(car.getDownloadItem().setDownloadState(0));
                                updating = false;
                                refreshUpdateAllButton();
                            } else if (state == 7) {
                                //删除数据库，相应的listview也要删除
                                Toast.makeText(UpdateActivity.this, R.string.update_activity_dialog_msg_over, Toast.LENGTH_SHORT).show();
                                CarDatabase.getInstance().delete(car.getDownloadItem());
                                synchronized (carList) {
                                    carList.remove(car);
                                }
                                Log.d(getClass().getName(), "success: " + carList.size());
                                carAdapter.notifyDataSetChanged();
                                refreshUpdateAllButton();
                                if (carList.isEmpty()) {
                                    stopUpdateTimer();
                                }
                            } else { //下载中，更新状态即可
                                carAdapter.notifyDataSetChanged();
                            }
                        }
                    },new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.d(getClass().getName(), "Consumer onException: " + throwable.getMessage());
                            // The stream has ended, so the field is cleared and the next check
                            // starts the polling again.
                            updateTimer = null;
                        }
                    });
        }
    }

    /**
     * Disposes the poll and clears the field so startUpdateTimer can begin a new poll. Does
     * nothing when no poll is running.
     */
    private void stopUpdateTimer() {
        Log.d(getClass().getName(), "stopUpdateTimer: ");
        if (updateTimer != null) {
            updateTimer.dispose();
            updateTimer = null;
        }
    }

}
