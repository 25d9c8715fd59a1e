/*
 * Lists the connected Bluetooth lights and lets the user rename one through a dialog, switch all
 * connected lights on or off, or move on to FunctionActivity. On creation it asks BluetoothUtil to
 * connect the checked devices and listens for broadcasts that refresh the list as connections
 * change, and on destruction it disconnects those same devices. A rename writes the nickname to
 * LightDB and then has the adapter reload the stored names.
 */
package com.telvitor.zhenda02.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.adapter.EditAdapter;
import com.telvitor.zhenda02.constant.Actions;
import com.telvitor.zhenda02.db.LightDB;
import com.telvitor.zhenda02.util.BluetoothUtil;
import com.telvitor.zhenda02.util.MessageUtil;
import com.telvitor.zhenda02.util.ToastNoRepeatUtil;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity implements OnClickListener {

	private Button mBtnLightOn;
	private Button mBtnLightOff;
	private TextView mTvBack;
	private TextView mTvNext;
	private TextView mTvTitle;
	private TextView mTvTitleHint;
	private ListView mListView;
	private EditAdapter mEditAdapter;
	private BluetoothUtil mBluetoothUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit);

		mBluetoothUtil = BluetoothUtil.getInstance(this);

		initView();
		// The list starts with whatever the BLE service already reports as connected, and later
		// changes arrive through the receiver.
		List<BluetoothDevice> list = getConnectedDeviceList();
		mEditAdapter = new EditAdapter(this, list);
		mListView.setAdapter(mEditAdapter);

		// The receiver is registered before connectDevices so that broadcasts caused by those
		// connection attempts are not missed.
		registerReceiver(receiver, getIntentFilter());
		List<String> checkedAddressList = new ArrayList<>();
		// connectDevices takes addresses, so the checked devices are reduced to their MAC strings
		// first.
		for (BluetoothDevice device : mBluetoothUtil.getCheckedDevices()) {
			checkedAddressList.add(device.getAddress());
		}
		mBluetoothUtil.connectDevices(checkedAddressList);
	}

	private void initView() {
		mBtnLightOn = this.findViewById(R.id.edit_btn_on);
		mBtnLightOff = this.findViewById(R.id.edit_btn_off);
		mTvBack = this.findViewById(R.id.edit_tv_back);
		mTvNext = this.findViewById(R.id.edit_tv_next);
		mTvTitle = this.findViewById(R.id.edit_tv_title);
		mTvTitleHint = this.findViewById(R.id.edit_tv_title_hint);
		mListView = this.findViewById(R.id.edit_list);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/laok.ttf");
		mTvBack.setTypeface(typeface);
		mTvNext.setTypeface(typeface);
		mTvTitle.setTypeface(typeface);
		mTvTitleHint.setTypeface(typeface);
		mBtnLightOn.setTypeface(typeface);
		mBtnLightOff.setTypeface(typeface);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BluetoothDevice mDevice = (BluetoothDevice) mEditAdapter
						.getItem(position);
				// getName can return null for a device that has not reported a name; it then
				// counts as empty. A stored nickname takes priority over the device name.
				String name = mDevice.getName() == null ? "" : mDevice.getName().trim();
				String nick_name = mEditAdapter.getNickName(position);
				if(nick_name!=null){
					name = nick_name;
				}
				// The dialog is keyed by MAC address, which is what LightDB.updateLight receives
				// along with the new name.
				new EditNameDialog(EditActivity.this, mDevice.getAddress(), name)
						.show();
			}
		});

		mTvBack.setOnClickListener(this);
		mTvNext.setOnClickListener(this);
		mBtnLightOn.setOnClickListener(this);
		mBtnLightOff.setOnClickListener(this);
	}

	private List<BluetoothDevice> getConnectedDeviceList() {
		return mBluetoothUtil.getBleService().getConnectedDevices();
	}

	private IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(Actions.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter
				.addAction(Actions.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(Actions.ACTION_UPDATE_EDIT_LISTVIEW);
		return intentFilter;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An edit-list update only redraws the current data. A discovered or dropped
			// connection re-queries the BLE service and replaces the adapter data, so a light that
			// disconnects drops out of the list.
			switch (intent.getAction()) {
			case Actions.ACTION_UPDATE_EDIT_LISTVIEW:
				mEditAdapter.notifyDataSetChanged();
				break;
			case Actions.ACTION_GATT_SERVICES_DISCOVERED:
			case Actions.ACTION_GATT_DISCONNECTED:
				List<BluetoothDevice> mData = getConnectedDeviceList();
				mEditAdapter.setData(mData);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn_on:
			mBluetoothUtil.sendAllConnectedData(
					MessageUtil.SEND_COMMON_LIGHT_ON, true);
			break;
		case R.id.edit_btn_off:
			mBluetoothUtil.sendAllConnectedData(
					MessageUtil.SEND_COMMON_LIGHT_OFF, true);
			break;
		case R.id.edit_tv_next:
			startActivity(new Intent(this, FunctionActivity.class));
			break;
		case R.id.edit_tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens pre-filled with the current name, and saving writes to LightDB only when the text is
	 * non-empty and differs from that name.
	 */
	private class EditNameDialog extends Dialog {
		private Context context;
		private String mac;
		private String currentName;
		private TextView tv_modify;
		private TextView tv_cancel;
		private EditText et_name;

		public EditNameDialog(Context context, String mac, String currentName) {
			super(context);
			this.mac = mac;
			this.currentName = currentName;
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_update_name);
			initView();
		}

		private void initView() {
			tv_cancel = this.findViewById(R.id.edit_dialog_name_tv_cancel);
			tv_modify = this.findViewById(R.id.edit_dialog_name_tv_sure);
			et_name = this.findViewById(R.id.scan_name_et_name);
			et_name.setText(currentName);
			// The cursor is moved to the end only for names of up to 15 characters. For example,
			// "Desk lamp" (9 characters) gets its cursor at 9, while longer names skip this call.
			if (currentName.length() <= 15) {
				et_name.setSelection(currentName.length());
			}
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			tv_modify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = et_name.getText().toString();
					if (name != null && name.length() > 0) {
						// An unchanged name just closes the dialog without touching the database.
						if (!name.equals(currentName)) {
							LightDB lightDB = new LightDB(context);
							lightDB.updateLight(mac, name);
							lightDB.close();
							// The adapter re-reads the stored names before redrawing, otherwise
							// the list would still show the old nickname.
							mEditAdapter.updateDBLights();
							mEditAdapter.notifyDataSetChanged();
							dismiss();
						} else {
							dismiss();
						}
					} else {
						// Empty input keeps the dialog open and shows a hint instead of saving.
						ToastNoRepeatUtil.show(context, getString(R.string.edit_name_set_hint),
								Toast.LENGTH_LONG);
					}
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		// Disconnects the same checked devices that onCreate connected, and unregisters the
		// receiver before super.onDestroy so no broadcast reaches a finished activity.
		mBluetoothUtil.disconnectDevices(mBluetoothUtil.getCheckedDevices());
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
