/*
 * Binds Bluetooth devices into rows of name and address. A device whose name contains a fixed
 * marker is shown in black with the app name appended; all other devices are shown in grey. The
 * row holder extends EcgViewHoler, whose setConvertView runs ButterKnife to fill the @Bind fields.
 */
package com.calnenex.snapecg.user.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;

public class DeviceAdapter extends EcgBaseAdapter<BluetoothDevice, DeviceAdapter.ViewHolder> {
    String appNameSuffix;

    public DeviceAdapter(Context context) {
        super(context);
        // Built once from the app_name string, so each matching row appends " (app name)" without
        // reading resources again.
        appNameSuffix = " (" + context.getString(R.string.app_name) + ")";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.device_element;
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View view, ViewHolder holder, int position, BluetoothDevice bluetoothDevice) {
        // A null device skips binding completely, so the row's texts and colors stay as they were.
        if (bluetoothDevice != null) {
            holder.address.setText(bluetoothDevice.getAddress());
            // getName() may be null for some devices, so it is checked before use.
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("mHealth365")) {
                holder.name.setText(bluetoothDevice.getName() + appNameSuffix);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.address.setTextColor(mContext.getResources().getColor(R.color.black));
            }else {
                // The name may be null on this branch; TextView shows null text as empty, and the
                // row still shows the address.
                holder.name.setText(bluetoothDevice.getName());
                holder.name.setTextColor(mContext.getResources().getColor(R.color.grey));
                holder.address.setTextColor(mContext.getResources().getColor(R.color.grey));
            }
        }
    }

    class ViewHolder extends EcgViewHoler {
        @Bind(R.id.paired)
        TextView paired;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.address)
        TextView address;

    }
}
