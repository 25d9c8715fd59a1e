/*
 * Wraps one BluetoothAdapter and a BleService supplied from outside behind a lazily created
 * singleton, so callers share one scan state and one list of checked devices. scanLeDevice(true)
 * starts a scan and posts a stop after eight seconds. Results and start/stop events reach the
 * nested OnLeScanListener. clear and disconnectDevices turn off auto-connect and disconnect
 * devices that are still connected. setBleService must be called before the send, connect and list
 * methods, which use the service directly. release resets the singleton, so the next getInstance
 * builds a new one.
 */
package com.telvitor.zhenda02.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ble.ble.BleService;
import com.ble.ble.constants.BleUUIDS;
import com.ble.ble.scan.LeScanResult;
import com.ble.ble.scan.LeScanner;
import com.ble.ble.util.GattUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BluetoothUtil {
	
	public static final int CONNECT_TIMEOUT = 1000 * 3;
	public static final int MAX = 10;
	
	private final String TAG = getClass().getSimpleName();
	private final int SCAN_DURATION = 1000 * 8;
	private BleService mBleService = null;
	private BluetoothAdapter mBluetoothAdapter = null;
    private boolean mScanning = false;
    private OnLeScanListener mListener = null;
    private List<BluetoothDevice> mCheckedDevices = new ArrayList<BluetoothDevice>();
    /**
     * Created without a Looper argument, so it binds to the thread that first calls getInstance;
     * that thread must have a Looper, and it runs the timed stop.
     */
    private Handler mHandler = new Handler();
	private static BluetoothUtil mInstance = null;
    /**
     * Posted by scanLeDevice(true) to end the scan after SCAN_DURATION, and removed again by a
     * manual stop.
     */
    private Runnable mStopRunnable = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
		}
	};
	
	/**
	 * Passes each result's device, RSSI and raw advertisement bytes to the app listener; the
	 * library's start, stop and failure callbacks do nothing, and start and stop reach the
	 * listener from scanLeDevice instead.
	 */
	private final com.ble.ble.scan.OnLeScanListener mLeScanCallback = new com.ble.ble.scan.OnLeScanListener() {
		@Override
		public void onLeScan(LeScanResult scan) {
			if (mListener != null)
				mListener.onLeScan(scan.getDevice(), scan.getRssi(), scan.getLeScanRecord().getBytes());
		}
		@Override
		public void onScanStart() {}
		@Override
		public void onScanStop() {}
		@Override
		public void onScanFailed(int errorCode) {}
	};
	
	private BluetoothUtil(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
	}
	
	/**
	 * The context is used only on first creation, to fetch the adapter; later calls return the
	 * same instance until release clears it.
	 */
	public static BluetoothUtil getInstance(Context context) {
		if (mInstance == null)
			mInstance = new BluetoothUtil(context);
		return mInstance;
	}
	
	public BleService getBleService() {
		return mBleService;
	}
	
	public void setBleService(BleService service) {
		mBleService = service;
	}
	
	public void setOnLeScanListener(OnLeScanListener listener) {
		mListener = listener;
	}

	/**
	 * Returns false when no service is set; otherwise enables notifications on CHARACTERS[1] of
	 * PRIMARY_SERVICE in that device's GATT.
	 */
	public boolean enableNotification(String mac) {
		if (mBleService == null) return false;
		BluetoothGatt gatt = mBleService.getBluetoothGatt(mac);
		BluetoothGattCharacteristic characteristic = GattUtil.getGattCharacteristic(gatt, BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[1]);
		return mBleService.setCharacteristicNotification(gatt, characteristic, true);
	}
	
	public boolean contains(BluetoothDevice device) {
		return mCheckedDevices.contains(device);
	}
	
	public void addCheckedDevices(List<BluetoothDevice> list) {
		mCheckedDevices.clear();
		mCheckedDevices.addAll(list);
	}
	
	/**
	 * Keeps the list free of duplicates: returns false if the device is already present.
	 */
	public boolean addCheckedDevice(BluetoothDevice device) {
		boolean ret = false;
		if (!mCheckedDevices.contains(device)) {
			ret = mCheckedDevices.add(device);
		}
		return ret;
	}
	
	public boolean removeCheckedDevice(BluetoothDevice device) {
		boolean ret = false;
		if (mCheckedDevices.contains(device)) 
			ret = mCheckedDevices.remove(device);
		return ret;
	}
	
	/**
	 * Runs the same per-device steps as disconnectDevices, including devices that are not
	 * connected, then empties the checked list.
	 */
	public void clear() {
		for (BluetoothDevice device : mCheckedDevices) {
			mBleService.setAutoConnect(device.getAddress(), false);
			if (mBleService.getConnectedDevices().contains(device)) {
				mBleService.disconnect(device.getAddress());
			}	
		}
		mCheckedDevices.clear();
	}
	
	public void send(String mac, byte[] bytes, boolean withResponse) {
		mBleService.send(mac, bytes, withResponse);
		// Logs through android Log directly, so this line is not silenced by Logger's DBG flag.
		Log.i(TAG, mac + ":" + MessageUtil.Bytes2HexString(bytes));
	}
	
	public void sendAllConnectedData(byte[] bytes, boolean withResponse) {
		List<BluetoothDevice> connectedDevices = mBleService.getConnectedDevices();
		for (BluetoothDevice device : connectedDevices) {
			send(device.getAddress(), bytes, withResponse);
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this shared state.
	 */
	public List<BluetoothDevice> getCheckedDevices() {
		return mCheckedDevices;
	}

	public List<BluetoothDevice> getConnectedDevices() {
		return mBleService.getConnectedDevices();
	}
	
	public boolean isBluetoothEnabled() {
		return mBluetoothAdapter.isEnabled();
	}
	
	public void connectDevices(List<String> macs) {
		mBleService.connect(macs);
	}

	public void disconnectDevices(List<BluetoothDevice> devices) {
		for (BluetoothDevice device : devices) {
			mBleService.setAutoConnect(device.getAddress(), false);
			if (mBleService.getConnectedDevices().contains(device)) {
				mBleService.disconnect(device.getAddress());
			}
		}
	}
	
	/**
	 * Both branches check mScanning, so a repeated start or stop is ignored and the listener hears
	 * onStart and onStop once per scan.
	 */
	public void scanLeDevice(boolean scan) {
        if (scan) {
        	if (!mScanning) {
        		Logger.i(TAG, "start le scan");
        		mScanning = true;
        		LeScanner.startScan(mLeScanCallback);
                if (mListener != null)
                	mListener.onStart();
                mHandler.postDelayed(mStopRunnable, SCAN_DURATION);
        	}
        } else {
        	if (mScanning) {
        		Logger.w(TAG, "stop le scan");
        		LeScanner.stopScan();
                // Cancels the pending timed stop so it cannot end a scan started later.
                mHandler.removeCallbacks(mStopRunnable);
                mScanning = false;
                if (mListener != null)
                	mListener.onStop();
        	}
        }
    }
	
	/**
	 * Finds the first 0xff byte and reads the byte before it as a length that counts the 0xff
	 * itself. For example, {0x05, 0xff, 'A','B','C','D'} gives index 2 and length 5 - 1 = 4, and
	 * returns "ABCD". Returns "" when no 0xff is found, when it is at index 0, or when the length
	 * runs past the array.
	 */
	public String parseManufacturerData(byte[] advData) {  
        String manufacturer = "";  
        int sysdataPrefixIndex = -1;  
        for (int i = 0; i < advData.length; ++i)  
          if ((advData[i]) == (byte)0xff) {  
            sysdataPrefixIndex = i + 1;  
            break;  
          }  
        if (sysdataPrefixIndex < 2) { return manufacturer; }  
        // Formatting as two hex digits and parsing back gives the unsigned value 0 to 255, so a
        // length byte above 0x7f is not read as negative.
        int length = Integer.valueOf(String.format(Locale.US, "%02x", (advData[sysdataPrefixIndex-2])), 16) - 1;  
        if (length < 0 || length > advData.length - sysdataPrefixIndex) { return manufacturer; }  
        byte[] sub = new byte[length];  
        System.arraycopy(advData, sysdataPrefixIndex, sub, 0, length);  
        manufacturer = new String(sub);  
        Logger.i(TAG, "getManufacturerData() - " + manufacturer);  
        return manufacturer;  
     }
	
	public void release() {
		mCheckedDevices.clear();
		scanLeDevice(false);
		mInstance = null;
	}
	
	public interface OnLeScanListener {
		void onStart();
		void onStop();
		void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
	}
}
