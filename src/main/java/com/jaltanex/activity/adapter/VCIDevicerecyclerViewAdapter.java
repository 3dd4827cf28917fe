/*
 * Shows a Bluetooth device list in a RecyclerView that mixes group titles with device rows. A
 * DeviceInfo without a BluetoothDevice is a title (view type 0). One with a device is a row (type
 * 1) that shows name, address and a connected flag. onCreateViewHolder picks the holder by that
 * type, and onBindViewHolder dispatches on the holder's class. The list passed in is used
 * directly, so removeUnbondedDevices changes the caller's list.
 */
package com.jaltanex.activity.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltanex.R;
import com.jaltanex.archive.DeviceInfo;

import java.util.Iterator;
import java.util.List;

public class VCIDevicerecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DeviceInfo> devices;
    private LayoutInflater inflater;
    private OnDeviceClickListener itemClickListener;

    public interface OnDeviceClickListener {
        void onDeviceClick(View view, DeviceInfo device, int position);
    }

    private class DeviceHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView connectedView;
        View itemView;

        DeviceHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.setting_vci_item_device_name);
            addressView = (TextView) itemView.findViewById(R.id.setting_vci_item_device_address);
            connectedView = (TextView) itemView.findViewById(R.id.setting_vci_item_device_connflag);
        }
    }

    private class GroupTitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        GroupTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.recyclerView_item_groupTitle);
        }
    }

    public VCIDevicerecyclerViewAdapter(List<DeviceInfo> devices, Context context) {
        this.devices = devices;
        this.inflater = LayoutInflater.from(context);
    }

    public VCIDevicerecyclerViewAdapter setOnDeviceClickListener(OnDeviceClickListener onDeviceClickListener){
        this.itemClickListener = onDeviceClickListener;
        return this;
    }

    /**
     * Drops every device entry whose bond state is not BOND_BONDED, removing through the iterator
     * so the loop keeps running. Title entries have no device and always stay, even when their
     * group ends up empty. A single notifyDataSetChanged then redraws the whole list.
     */
    public void removeUnbondedDevices() {
        for (Iterator<DeviceInfo> iterator = devices.iterator(); iterator.hasNext();) {
            BluetoothDevice device = iterator.next().getDevice();
            if (device!=null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null device marks a group title; this mapping must match onCreateViewHolder and the
        // instanceof check in onBindViewHolder.
        return devices.get(position).getDevice()==null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DeviceHolder) {
            DeviceHolder deviceHolder = (DeviceHolder) holder;
            deviceHolder.nameView.setText(devices.get(position).getDevice().getName());
            deviceHolder.addressView.setText(devices.get(position).getDevice().getAddress());
            // INVISIBLE rather than GONE keeps the flag's space reserved whether or not the device
            // is connected.
            deviceHolder.connectedView.setVisibility(devices.get(position).isConnected() ? View.VISIBLE : View.INVISIBLE);

            // With no listener set, no click handler is attached; with one, a click reports the
            // entry and the position captured at bind time.
            if (itemClickListener != null){
                deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onDeviceClick(v, devices.get(position),position);
                    }
                });
            }
        } else {
            GroupTitleHolder titleHolder = (GroupTitleHolder) holder;
            // Title rows take their text from DeviceInfo.getName, not from a device.
            titleHolder.titleView.setText(devices.get(position).getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType==0
                ? new GroupTitleHolder(inflater.inflate(R.layout.recyclerview_item_vci_grouptitle, parent, false))
                : new DeviceHolder(inflater.inflate(R.layout.recyclerview_item_vci, parent, false));
    }
}
