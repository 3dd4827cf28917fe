/*
 * Lists cars in a ListView, one row per CarInfo, with a title, a version subtitle, a progress bar
 * and an update button. The button's look follows the state of the car's DownloadItem. getView
 * inflates a row once, caches an UpdateItemHolder in the view's tag and rebinds it when the row is
 * reused. Clicking the button starts a download through DownloadScheduler. The adapter keeps the
 * caller's list reference, so the caller must call notifyDataSetChanged after changing the list or
 * any download state.
 */
package com.jaltanex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.core.db.CarInfo;
import com.jaltanex.core.updatatask.CarDataHook;
import com.jaltanex.core.updatatask.DownloadItem;
import com.jaltanex.core.updatatask.DownloadScheduler;
import com.jaltanex.views.ProgressView;

import java.util.List;

public class CarListAdapter extends BaseAdapter {
    /**
     * Same list object the caller passed in; this adapter reads it but never adds or removes
     * entries.
     */
    private List<CarInfo> carList;
    private LayoutInflater inflater;

    public CarListAdapter(List<CarInfo> carList, Context context) {
        this.carList = carList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return carList.size();
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with a car when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Guards against a position past the end of the list by returning no view instead of
        // throwing.
        if (position >= carList.size())
            return null;

        UpdateItemHolder itemHolder;
        if (convertView == null) {  // 实例化ViewHolder
            convertView = inflater.inflate(R.layout.recyclerview_item_update_item, parent, false);
            itemHolder = new UpdateItemHolder(convertView);
            // The holder rides in the view's tag, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (UpdateItemHolder) convertView.getTag();
        }
        itemHolder.bind(carList.get(position));
        // A new listener is set on every bind and replaces the one a recycled row carried. It
        // reads carList at click time using the position captured here, and passes a fresh
        // CarDataHook on each click.
        itemHolder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadScheduler.startDownload(carList.get(position).getDownloadItem(), null, new CarDataHook());
            }
        });
        return convertView;
    }

    private class UpdateItemHolder {
        TextView titleView;
        TextView subtitleView;
        ProgressView progressView;
        public Button updateButton;

        UpdateItemHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.setting_update_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.setting_update_item_subtitle);
            progressView = (ProgressView) itemView.findViewById(R.id.setting_update_item_progress);
            updateButton = (Button) itemView.findViewById(R.id.setting_update_item_update);
        }

        /**
         * Sets the title and version, then sets the button and progress bar from the DownloadItem
         * state code. States 0, 4 and 5 hide the progress bar and enable the button. States 2 and
         * 3 show the bar with the waiting text. States 6 and 7 disable the button and leave the
         * bar as it was. Any other code changes nothing past title and subtitle, so a reused row
         * keeps its last button state.
         */
        private void bind(CarInfo carInfo) {
            titleView.setText(carInfo.getCarName());
            DownloadItem item = carInfo.getDownloadItem();
            subtitleView.setText(item.getVersion());
            switch (item.getDownloadState()) {
                case 0:
                    progressView.setVisibility(View.GONE);
                    updateButton.setEnabled(true);
                    updateButton.setText(R.string.UNDER_UPDATE);
                    break;
                case 2:
                    progressView.setVisibility(View.VISIBLE);
                    updateButton.setEnabled(false);
                    updateButton.setText(R.string.update_activity_dialog_msg_waiting);
                    break;
                case 3:
                    progressView.setVisibility(View.VISIBLE);
                    updateButton.setEnabled(false);
                    updateButton.setText(R.string.update_activity_dialog_msg_waiting);
                    break;
                case 4:
                    progressView.setVisibility(View.GONE);
                    updateButton.setEnabled(true);
                    updateButton.setText(R.string.UNDER_UPDATE);
                    break;
                case 5:
                    progressView.setVisibility(View.GONE);
                    updateButton.setEnabled(true);
                    updateButton.setText(R.string.UNDER_UPDATE);
                    break;
                case 6:
                    updateButton.setEnabled(false);
                    updateButton.setText(R.string.update_activity_dialog_msg_installing);
                    break;
                case 7:
                    updateButton.setEnabled(false);
                    break;
                case 8:
                    // Percent of bytes downloaded, computed in float and then truncated: downSize
                    // 512 of fileSize 2048 gives 0.25 * 100 = 25.
                    int process = (int) ((float) item.getDownSize() / item.getFileSize() * 100.0F);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(process);
                    updateButton.setEnabled(false);
                    updateButton.setText(R.string.update_activity_dialog_msg_downloading);
                    break;
            }
        }
    }
}
