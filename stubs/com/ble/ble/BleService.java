/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls,
 * working through Android's Bluetooth GATT API.
 */
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ble.ble.constants.BleUUIDS;
import com.ble.ble.util.GattUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Keeps a GATT connection to each light it is asked to connect and reports its events. */
public class BleService extends Service {

    private static final long CONNECT_TIMEOUT = 5000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> mGatts = new LinkedHashMap<>();
    private final Set<String> mConnected = new HashSet<>();
    private final Map<String, Boolean> mAutoConnect = new HashMap<>();
    private BleCallBack mCallBack = new BleCallBack() {
    };
    private BluetoothAdapter mAdapter;
    private int mMaxConnected = 1;

    public class LocalBinder extends Binder {
        public BleService getService(BleCallBack callBack) {
            mCallBack = callBack;
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        return mAdapter != null;
    }

    public void setMaxConnectedNumber(int max) {
        mMaxConnected = max;
    }

    /** Connects each light not yet connected or connecting, up to the maximum number. */
    public void connect(List<String> macs) {
        for (String mac : macs) {
            if (mGatts.containsKey(mac)) continue;
            if (mGatts.size() >= mMaxConnected) break;
            mAutoConnect.put(mac, true);
            final BluetoothGatt gatt = mAdapter.getRemoteDevice(mac).connectGatt(this, false, mGattCallback);
            mGatts.put(mac, gatt);
            mHandler.postDelayed(() -> {
                if (mGatts.get(mac) == gatt && !mConnected.contains(mac)) {
                    gatt.close();
                    mGatts.remove(mac);
                    mCallBack.onConnectTimeout(mac);
                }
            }, CONNECT_TIMEOUT);
        }
    }

    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> list = new ArrayList<>();
        for (Map.Entry<String, BluetoothGatt> entry : mGatts.entrySet()) {
            if (mConnected.contains(entry.getKey())) list.add(entry.getValue().getDevice());
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        return mGatts.get(mac);
    }

    public void setAutoConnect(String mac, boolean autoConnect) {
        mAutoConnect.put(mac, autoConnect);
    }

    public void disconnect(String mac) {
        BluetoothGatt gatt = mGatts.get(mac);
        if (gatt != null) gatt.disconnect();
    }

    /** Writes to the lights' write characteristic; true when the write went out. */
    public boolean send(String mac, byte[] bytes, boolean withResponse) {
        BluetoothGatt gatt = mGatts.get(mac);
        BluetoothGattCharacteristic characteristic =
                GattUtil.getGattCharacteristic(gatt, BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[0]);
        if (characteristic == null) return false;
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(bytes);
        return gatt.writeCharacteristic(characteristic);
    }

    /** Switches notification and writes the client configuration descriptor to match. */
    public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                                 boolean enable) {
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) return false;
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (mGatts.get(mac) != gatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected.add(mac);
                mCallBack.onConnected(mac);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected.remove(mac);
                gatt.close();
                mGatts.remove(mac);
                mCallBack.onDisconnected(mac);
                if (Boolean.TRUE.equals(mAutoConnect.get(mac))) {
                    mGatts.put(mac, gatt.getDevice().connectGatt(BleService.this, true, mGattCallback));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String mac = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(BleUUIDS.PRIMARY_SERVICE) != null) {
                mCallBack.onServicesDiscovered(mac);
            } else {
                mCallBack.onServicesUndiscovered(mac, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mCallBack.onCharacteristicChanged(gatt.getDevice().getAddress(), characteristic);
        }
    };
}
