/*
 * Holds the devices found during a scan, without duplicates, and shows each one with a check box.
 * The check box state is read from BluetoothUtil rather than kept in the adapter. A device's saved
 * nickname from the light table replaces its name when the MACs match. selectedAll hands the whole
 * list to BluetoothUtil, and clearUncheckDevices drops devices missing from a given list.
 * addDevice, clear and clearUncheckDevices don't redraw, so callers must call
 * notifyDataSetChanged, which also reloads nicknames from LightDB.
 */
package com.telvitor.zhenda02.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.db.LightDB;
import com.telvitor.zhenda02.entity.LightEntity;
import com.telvitor.zhenda02.util.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

public class LeDeviceListAdapter extends BaseAdapter {
	
	private List<BluetoothDevice> mDevices = null;
	private Activity mContext = null;
	private BluetoothUtil mBluetoothUtil = null;
	private List<LightEntity> mDBLightList = null;
	
	public LeDeviceListAdapter(Activity context) {
		
		mContext = context;
		mDevices = new ArrayList<BluetoothDevice>();
		// The BluetoothUtil from getInstance holds the checked set that getView and selectedAll
		// use.
		mBluetoothUtil = BluetoothUtil.getInstance(context);
		LightDB lightDB = new LightDB(context);
		mDBLightList = lightDB.selectAllLights();
		lightDB.close();
	}
	
	/**
	 * Returns true only when the device was not yet listed and got added; a repeat, as judged by
	 * BluetoothDevice.equals, returns false and leaves the list unchanged.
	 */
	public boolean addDevice(BluetoothDevice device) {
		
		if (!mDevices.contains(device)) {
			
			return mDevices.add(device);
		}
		
		return false;
	}
	/**
	 * 选择列表中的所有设备
	 */
	public void selectedAll() {
		
		// No redraw happens here, so the check boxes change only at the next notifyDataSetChanged.
		mBluetoothUtil.addCheckedDevices(mDevices);
	}
	
	public void updateDBLights() {
		
		LightDB lightDB = new LightDB(mContext);
		mDBLightList = lightDB.selectAllLights();
		lightDB.close();
	}
	
	public void clear() {
		
		mDevices.clear();
	}
	
	/**
	 * 删除未选中的设备
	 */
	public void clearUncheckDevices(List<BluetoothDevice> devices) {
		// Devices to drop are gathered first because removing inside the for-each over mDevices
		// would throw ConcurrentModificationException. For example, mDevices [A, B, C] with
		// devices [B] leaves [B].
		List<BluetoothDevice> mDeleteDevices = new ArrayList<BluetoothDevice>();
		for (BluetoothDevice device : mDevices) {
			if (!devices.contains(device)) {
				mDeleteDevices.add(device);
			}
		}
		for (BluetoothDevice device : mDeleteDevices) {
			mDevices.remove(device);
		}
	}
	
	/**
	 * Returns the first matching row's nickname, or null when none has this device's MAC; an
	 * out-of-range position throws.
	 */
	public String getNickName(int position) {
		
		String result = null;
		for(LightEntity entity : mDBLightList) {
			
			if(entity.getMac().equals(mDevices.get(position).getAddress())) {
				
				result = entity.getNick_name();
				break;
			}
		}
		return result;
	}
	
	@Override
	public int getCount() {
		
		return mDevices.size();
	}

	@Override
	public BluetoothDevice getItem(int position) {
		
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_device_list, null);
			
			holder = new ViewHolder();
			holder.ivCheckStatus = convertView.findViewById(R.id.item_iv_check_status);
			holder.tvDeviceName = convertView.findViewById(R.id.item_tv_devicename);
			holder.tvDeviceMac = convertView.findViewById(R.id.item_tv_devicemac);
			
			// The font is loaded only when a new row is inflated; recycled rows keep the typeface
			// already set on their views.
			Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/laok.ttf");
			holder.tvDeviceName.setTypeface(typeface);
			holder.tvDeviceMac.setTypeface(typeface);
			convertView.setTag(holder);
		
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BluetoothDevice device = mDevices.get(position);
		
		// Both branches set an image so a recycled row never shows the previous device's check
		// state.
		if (mBluetoothUtil.contains(device)) {
			
			holder.ivCheckStatus.setImageResource(R.drawable.checkbox_checked);
		} else {
			
			holder.ivCheckStatus.setImageResource(R.drawable.checkbox_normal);
		}
		// The device name is set first and then overwritten by a matching nickname, so rows
		// without one fall back to the device's own name.
		holder.tvDeviceName.setText(device.getName());
		holder.tvDeviceMac.setText(device.getAddress());
		for(LightEntity entity : mDBLightList) {
			
			if(entity.getMac().equals(device.getAddress())) {
				
				holder.tvDeviceName.setText(entity.getNick_name());
				break;
			}
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		updateDBLights();
		super.notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		
		ImageView ivCheckStatus;
		TextView tvDeviceName;
		TextView tvDeviceMac;
	}
}
