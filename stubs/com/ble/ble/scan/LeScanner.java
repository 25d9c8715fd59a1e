/*
 * Stand-in for the vendor's BLE SDK (not served by any registry): only the members this app calls,
 * working through Android's BluetoothLeScanner.
 */
package com.ble.ble.scan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class LeScanner {

    private static final int REQUEST_ENABLE_BT = 1;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static OnLeScanListener sListener;
    private static ScanCallback sCallback;

    /** Results reach the listener on the main thread, one message each, as the platform's do. */
    public static void startScan(final OnLeScanListener listener) {
        stopScan();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            listener.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        sListener = listener;
        sCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final byte[] bytes = result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes();
                sHandler.post(() -> listener.onLeScan(
                        new LeScanResult(result.getDevice(), result.getRssi(), new LeScanRecord(bytes))));
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onScanFailed(errorCode);
            }
        };
        listener.onScanStart();
        scanner.startScan(sCallback);
    }

    public static void stopScan() {
        if (sCallback == null) return;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(sCallback);
        OnLeScanListener listener = sListener;
        sCallback = null;
        sListener = null;
        listener.onScanStop();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void requestEnableLocation(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void requestEnableBluetooth(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    public static void startAppDetailsActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
