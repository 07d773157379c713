package com.example.deskbit;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The list of devices found by the scan, shown in the Scan dialog. A tap on a row connects to
 * that device, and the connected device is marked.
 */
public class device extends BaseAdapter {
    private ArrayList<BluetoothDevice> deviceList;
    private MainActivity mainActivity;

    public device(ArrayList<BluetoothDevice> deviceList, MainActivity mainActivity) {
        // The same list the scan callback fills, so a refresh shows what was found since.
        this.deviceList = deviceList;
        this.mainActivity = mainActivity;
    }

    public void clear() {
        deviceList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final BluetoothDevice bluetoothDevice = deviceList.get(position);
        // The characteristic is set only while the connection is up.
        boolean connected = bluetoothDevice.equals(mainActivity.getmBluetoothDevice())
                && mainActivity.getCharacteristic() != null;
        TextView name = convertView.findViewById(android.R.id.text1);
        name.setText(connected ? bluetoothDevice.getName() + " (connected)" : bluetoothDevice.getName());
        TextView address = convertView.findViewById(android.R.id.text2);
        address.setText(bluetoothDevice.getAddress());
        //点击连接该设备
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainActivity.connectBle(bluetoothDevice);
            }
        });
        return convertView;
    }
}
