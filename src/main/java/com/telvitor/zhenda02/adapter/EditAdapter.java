/*
 * Lists Bluetooth devices with a clock icon from ClockDB and, where the light table has a row with
 * the same MAC, that row's nickname in place of the device name. Nickname rows are read into
 * mDBLightList at construction and read again by the overridden notifyDataSetChanged. As a result,
 * every refresh, including the one setData triggers, rereads the database. The device list is the
 * caller's own list, not a copy.
 */
package com.telvitor.zhenda02.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.db.LightDB;
import com.telvitor.zhenda02.entity.LightEntity;

import java.util.List;

public class EditAdapter extends BaseAdapter {
	
	private List<BluetoothDevice> mDataList;
	private Context mContext = null;
	/**
	 * Cached light rows, matched by MAC address in getNickName and getView; stale until
	 * updateDBLights runs.
	 */
	private List<LightEntity> mDBLightList = null;
	
	public EditAdapter(Context context, List<BluetoothDevice> datas) {

		mContext = context;
		this.mDataList = datas;
		
		LightDB lightDB = new LightDB(context);
		mDBLightList = lightDB.selectAllLights();
		lightDB.close();
	}

	/**
	 * Opens, queries and closes a LightDB on the calling thread each time.
	 */
	public void updateDBLights() {
		
		LightDB lightDB = new LightDB(mContext);
		mDBLightList = lightDB.selectAllLights();
		lightDB.close();
	}
	
	public void setData(List<BluetoothDevice> datas) {
		
		// The old list is cleared before being replaced, unless the caller passes the same list
		// back in.
		if (mDataList != datas) {
			mDataList.clear();
		}
		mDataList = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * Linear scan that returns the first matching row's nickname, or null when no row has this
	 * device's MAC. The position must be valid, or the list lookup throws.
	 */
	public String getNickName(int position) {
		
		String result = null;
		for(LightEntity entity : mDBLightList) {
			
			if(entity.getMac().equals(mDataList.get(position).getAddress())) {
				
				result = entity.getNick_name();
				break;
			}
		}
		return result;
	}
	
	@Override
	public int getCount() {
		
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_edit_list, null, false);
			
			holder = new ViewHolder();
			holder.ivClockStatus = convertView.findViewById(R.id.item_iv_clock_status);
			holder.tvDeviceName = convertView.findViewById(R.id.item_tv_devicename);
			holder.tvDeviceMac = convertView.findViewById(R.id.item_tv_devicemac);
			
			convertView.setTag(holder);
		
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BluetoothDevice device = mDataList.get(position);
		
		// A ClockDB is opened and closed for each bound row, so scrolling queries the database
		// once per item shown.
		ClockDB clockDB = new ClockDB(mContext);
		 if (clockDB.selectIfHasClockOpen(device.getAddress())) {
				holder.ivClockStatus.setImageResource(R.drawable.ic_clock_on);
			} else {
				holder.ivClockStatus.setImageResource(R.drawable.ic_clock_off);
			}
		 clockDB.close();
		
		// The name and MAC are set before the loop, so a recycled view never keeps stale text; the
		// loop then replaces the name with a nickname when one matches.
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
	
	/**
	 * The cache is reloaded before super, so the views redrawn by this call see current nicknames.
	 */
	@Override
	public void notifyDataSetChanged() {
		
		updateDBLights();
		super.notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		
		ImageView ivClockStatus;
		TextView tvDeviceName;
		TextView tvDeviceMac;
	}
}
